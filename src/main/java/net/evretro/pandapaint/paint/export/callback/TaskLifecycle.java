package net.evretro.pandapaint.paint.export.callback;

public interface TaskLifecycle {

    /**
     * 任务开始时触发的回调，一般在 AsyncTask 的 onPreExecute 方法里触发
     */
    void onStart();

    /**
     * 任务结束时触发的回调，一般在 AsyncTask 的 onPostExecute 方法里触发
     */
    void onFinish();
}
