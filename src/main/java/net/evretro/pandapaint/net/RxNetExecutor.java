package net.evretro.pandapaint.net;

import com.google.gson.Gson;

import io.reactivex.OooOOO0;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.IQueryFieldParam;
import net.evretro.pandapaint.net.param.ParamUtil;

import okhttp3.ResponseBody;

public class RxNetExecutor implements NetExecutor {
    private io.reactivex.disposables.OooO00o_2 disposables = new io.reactivex.disposables.OooO00o_2();
    private NetApi api;
    private NetContract$Presenter presenter;


    public RxNetExecutor(NetContract$Presenter presenter) {
        api = RetrofitManager.getInstance().createPrimaryService(NetApi.class);
        this.presenter = presenter;
    }

    private void subscribe(IParam param, io.reactivex.OooO<ResponseBody> observable) {
        disposables.OooO0O0(observable
                .OooOo0o(new ErrorMapper<>())
                .OooOO0O(new Function<ResponseBody, OooOOO0<ResultBase>>() {
                    @Override
                    public OooOOO0<ResultBase> apply(ResponseBody body) throws Exception {
                        String json = body.string();
                        ResultBase result = new Gson().fromJson(json, param.clazz());
                        if (result.getStatus() == 1) {
                            return io.reactivex.OooO.OooOo00(result);
                        }
                        return io.reactivex.OooO.OooO(new ApiException(result.getStatus(), result.getMsg()));
                    }
                })
                .OooOooo(Schedulers.OooO0O0())
                .OooOo0(AndroidSchedulers.mainThread())
                .OooOoo0(new Consumer<ResultBase>() {
                    @Override
                    public void accept(ResultBase data) {
                        presenter.onSuccess(param, data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (e instanceof ApiException) {
                            presenter.onError(param, (ApiException) e);
                        } else {
                            presenter.onError(param, new ApiException(param.code(), e.getMessage()));
                        }
                    }
                }));
    }

    @Override
    public void getRequest(IParam param) {
        subscribe(param, api.getUrl(param.url(), ParamUtil.getMapParam(param)));
    }

    @Override
    public void postFormRequest(IParam param) {
        subscribe(param, api.postFormUrl(param.url(), ParamUtil.getMapParam(param)));
    }

    @Override
    public void postFormQueryRequest(IQueryFieldParam param) {
        IQueryFieldParam.IQueryParam queryParam = param.getQueryParam();
        IQueryFieldParam.IFieldParam fieldParam = param.getFieldParam();
        subscribe(param, api.postFormUrlWithQuery(param.url(), ParamUtil.getMapParam(queryParam), ParamUtil.getMapParam(fieldParam)));
    }

    @Override
    public void postRequest(IParam param) {
        subscribe(param, api.postUrl(param.url(), ParamUtil.getMapParam(param)));
    }

    @Override
    public void destroy() {
        disposables.OooO0OO();
    }

    private static class ErrorMapper<T> implements Function<Throwable, io.reactivex.OooOOO0<T>> {
        @Override
        public io.reactivex.OooOOO0<T> apply(Throwable e) {
            return io.reactivex.OooO.OooO(net.evretro.pandapaint.net.exception.ApiExceptionMapper.toApiException(e));
        }
    }
}
