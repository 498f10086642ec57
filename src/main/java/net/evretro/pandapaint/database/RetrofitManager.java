/*
 * Builds and holds the Retrofit clients for API calls. getInstance creates the singleton and runs
 * init once. init builds one OkHttp client carrying the common-parameter interceptor and shares it
 * between two Retrofit instances that differ only in base URL. createPrimaryService and
 * createSecondaryService turn interface classes into service proxies from those instances.
 * createRetrofit instead builds a fresh, uncached client with a progress interceptor and no RxJava
 * adapter.
 */
package net.evretro.pandapaint.database;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.utils.network.CommonParamsInterceptor;
import net.evretro.pandapaint.utils.network.ProgressInterceptor;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitManager {

    private static RetrofitManager instance;
    // callbacks run on the main thread, as Retrofit does by itself only where it finds a Dalvik VM
    private static final Executor mainThread = new Handler(Looper.getMainLooper())::post;

    /**
     * The public constructor leaves both null; the create methods need init to have run first,
     * which getInstance does.
     */
    private Retrofit primaryRetrofit;
    private Retrofit secondaryRetrofit;

    public RetrofitManager() {
        this.primaryRetrofit = null;
        this.secondaryRetrofit = null;
    }

    /**
     * Lets callers build services against any Retrofit, for example one from createRetrofit.
     */
    public static <T> T createService(Class<T> serviceClass, Retrofit retrofit) {
        return retrofit.create(serviceClass);
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                    // Runs init inside the lock, so the instance is fully built before the field
                    // is set.
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit, and nothing is cached. The progress
     * interceptor is a network interceptor, so it sees the actual network response. The
     * common-parameter interceptor is an application interceptor.
     */
    public static Retrofit createRetrofit(ProgressResponseBody.ProgressListener  progressListener) {
        ProgressInterceptor progressInterceptor = new ProgressInterceptor();
        progressInterceptor.setListener(progressListener);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(new OkHttpClient.Builder()
                .addNetworkInterceptor(progressInterceptor)
                .addInterceptor(CommonParamsInterceptor.getInstance())
                .build());
        builder.baseUrl(StringConstants.BASE_URL);
        builder.callbackExecutor(mainThread);
        builder.addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create());

        return builder.build();
    }

    public <T> T createSecondaryService(Class<T> serviceClass) {
        return secondaryRetrofit.create(serviceClass);
    }

    public <T> T createPrimaryService(Class<T> serviceClass) {
        return primaryRetrofit.create(serviceClass);
    }

    public void init() {
        // Runs before any client is built, so the version code is ready for the first request.
        CommonParamsInterceptor.getInstance().initVersionCode();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(CommonParamsInterceptor.getInstance());

        // One client for both Retrofit instances, so they share its interceptor and connection
        // pool.
        OkHttpClient client = builder.build();
        {
            Retrofit.Builder builder2 = new Retrofit.Builder();
            builder2.baseUrl(StringConstants.BASE_URL);
            builder2.client(client);
            builder2.callbackExecutor(mainThread);
            builder2.addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create());
            // The RxJava2 adapter lets service methods return Rx types as well as Call.
            builder2.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
            primaryRetrofit = builder2.build();
        }
        {
            Retrofit.Builder builder3 = new Retrofit.Builder();
            // The only difference from the primary instance: requests resolve against the room
            // base URL.
            builder3.baseUrl(StringConstants.ROOM_BASE_URL);
            builder3.client(client);
            builder3.callbackExecutor(mainThread);
            builder3.addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create());
            builder3.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
            secondaryRetrofit = builder3.build();
        }

    }
}
