/*
 * Receives task lifecycle events plus success, error and progress values.
 */
package net.evretro.pandapaint.paint.export.callback;

public interface ResultCallback<Param> extends TaskLifecycle {

	void onSuccess(Param param);

	void onError(Param param);

	void onProgress(Param param);

}
