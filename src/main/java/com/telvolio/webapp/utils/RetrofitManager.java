/*
 * Builds one Retrofit lazily, on the first getInstance call, using the ServerAPI base URL and an
 * OkHttp client that carries HttpLogInterceptor; every caller then shares that Retrofit through
 * getRetrofit.
 */
package com.telvolio.webapp.utils;

import android.os.Handler;
import android.os.Looper;

import com.telvolio.webapp.api.HttpLogInterceptor;
import com.telvolio.webapp.api.ServerAPI;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit 单例: 字符串(scalars)和Gson转换,带请求日志,回调在主线程
 */
public class RetrofitManager {

    private static RetrofitManager instance;

    private final Retrofit retrofit;

    private RetrofitManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLogInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ServerAPI.BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }

    /**
     * synchronized stops two threads that call this at the same time from each building an
     * instance.
     */
    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
