package net.evretro.pandapaint.net;

import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;

public interface NetCallback<T> {
    /**
     * 当{@link IParam}请求成功时会回调此方法
     *
     * @param param 回调回来的{@link IParam}
     * @param data  请求成功时服务器返回的数据，是{@link IParam#clazz()}类型
     */
    void onSuccess2(IParam param, T data);

    /**
     * 当{@link IParam}请求失败时会回调此方法
     *
     * @param param 回调回来的{@link IParam}
     * @param e     错误{@link ApiException}
     */
    void onError2(IParam param, ApiException e);
}
