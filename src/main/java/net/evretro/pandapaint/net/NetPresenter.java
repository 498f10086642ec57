/*
 * Presenter that hands each request to an RxNetExecutor and relays the executor's success and
 * error reports to the NetCallback given at construction.
 */
package net.evretro.pandapaint.net;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

public class NetPresenter implements NetContract.Presenter
{
    private NetExecutor executor;
    private NetCallback<ResultBase> callback;

    /**
     * The raw callback is stored as NetCallback<ResultBase>, so onSuccess2 receives the parsed
     * result object, whose runtime class comes from the request's IParam.clazz().
     */
    public NetPresenter(NetCallback callback)
    {
        this.callback = callback;
        // Passing this lets the executor call back into onSuccess and onError.
        executor = new RxNetExecutor(this);
    }

    @Override
    public void getRequest(IParam param)
    {
        executor.getRequest(param);
    }

    @Override
    public void postFormRequest(IParam param)
    {
        executor.postFormRequest(param);
    }

    @Override
    public void postFormQueryRequest(IQueryFieldParam param)
    {
        executor.postFormQueryRequest(param);
    }

    @Override
    public void postRequest(IParam param)
    {
        executor.postRequest(param);
    }

    @Override
    public void onSuccess(IParam param, ResultBase data)
    {
        callback.onSuccess2(param, data);
    }

    @Override
    public void onError(IParam param, ApiException e)
    {
        callback.onError2(param, e);
    }

    @Override
    public void destroy()
    {
        executor.destroy();
    }

    /**
     * Runs on ON_DESTROY when this object is registered with a Lifecycle; disposing again after
     * destroy() has no further effect.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy()
    {
        executor.destroy();
    }
}
