/*
 * Holds one lazily created Retrofit ServerAPI proxy for the whole process.
 */
package com.telvolio.webapp;

import android.app.Application;

import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.utils.RetrofitManager;

public class MainApplication extends Application {

    private static ServerAPI serverAPI;

    /**
     * 服务器接口(ServerAPI.BASE_URL, scalars + Gson, 请求日志),第一次使用时创建
     */
    public static synchronized ServerAPI getServerAPI() {
        // The method is synchronized, so two threads calling it at once cannot both build a proxy.
        if (serverAPI == null) {
            serverAPI = RetrofitManager.getInstance().getRetrofit().create(ServerAPI.class);
        }
        return serverAPI;
    }
}
