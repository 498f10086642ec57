package net.evretro.pandapaint.net;

import androidx.lifecycle.LifecycleObserver;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

public interface NetContract {

    interface Presenter extends LifecycleObserver
    {
        void getRequest(IParam param);

        void postFormRequest(IParam param);

        void postFormQueryRequest(IQueryFieldParam param);

        void postRequest(IParam param);

        /**
         * 当{@link IParam}请求成功时会回调此方法
         *
         * @param param 回调回来的{@link IParam}
         * @param data  请求成功时服务器返回的数据，是{@link IParam#clazz()}类型
         */
        void onSuccess(IParam param, ResultBase data);

        /**
         * 当{@link IParam}请求失败时会回调此方法
         *
         * @param param 回调回来的{@link IParam}
         * @param e     错误{@link ApiException}
         */
        void onError(IParam param, ApiException e);

        void destroy();
    }
}
