/*
 * Runs each request through Retrofit and RxJava. The raw body is parsed with Gson into the class
 * that the IParam names, and a status of 1 counts as success. Results reach the presenter on the
 * main thread. Every subscription is held in one CompositeDisposable, which destroy disposes to
 * cancel all pending requests.
 */
package net.evretro.pandapaint.net;

import com.google.gson.Gson;

import io.reactivex.ObservableSource;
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
    /**
     * After dispose, adding to a CompositeDisposable disposes the new subscription at once, so
     * requests made after destroy are cancelled immediately.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private NetApi api;
    private NetContract.Presenter presenter;


    public RxNetExecutor(NetContract.Presenter presenter) {
        api = RetrofitManager.getInstance().createPrimaryService(NetApi.class);
        this.presenter = presenter;
    }

    private void subscribe(IParam param, io.reactivex.Observable<ResponseBody> observable) {
        disposables.add(observable
                .onErrorResumeNext(new ErrorMapper<>())
                .flatMap(new Function<ResponseBody, ObservableSource<ResultBase>>() {
                    @Override
                    public ObservableSource<ResultBase> apply(ResponseBody body) throws Exception {
                        String json = body.string();
                        ResultBase result = new Gson().fromJson(json, param.clazz());
                        // Example: status 1 emits the parsed object, while status 0 with msg "x"
                        // fails with ApiException(0, "x").
                        if (result.getStatus() == 1) {
                            return io.reactivex.Observable.just(result);
                        }
                        return io.reactivex.Observable.error(new ApiException(result.getStatus(), result.getMsg()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBase>() {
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
                            // Failures that are not ApiException, such as malformed JSON, are
                            // wrapped with the request's own code and the throwable's message.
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
        // The query part and the field part are each turned into a map separately, and they go to
        // the URL and to the form body respectively.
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
        disposables.dispose();
    }

    /**
     * Generic so that it fits any Observable type; it converts every upstream throwable with
     * ApiExceptionMapper.toApiException.
     */
    private static class ErrorMapper<T> implements Function<Throwable, io.reactivex.ObservableSource<T>> {
        @Override
        public io.reactivex.ObservableSource<T> apply(Throwable e) {
            return io.reactivex.Observable.error(net.evretro.pandapaint.net.exception.ApiExceptionMapper.toApiException(e));
        }
    }
}
