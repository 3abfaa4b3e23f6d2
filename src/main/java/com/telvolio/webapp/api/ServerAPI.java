/*
 * Retrofit interface for the app's server calls, resolved against BASE_URL. Methods with a @Url
 * parameter take their full path or address from the caller, while checkAppMD5 and pushCrash use
 * fixed paths. Form-encoded posts send their @Field values in the body, and three calls add a
 * fixed User-Agent header. Responses map to model types, to String, or to a raw ResponseBody for
 * downloads.
 */
package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.BaseMode;
import com.telvolio.webapp.modes.UpdateMode;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ServerAPI {
    String BASE_URL = "https://www.app-server.example";


    @FormUrlEncoded
    @POST
    @Headers("User-Agent:App android")
    Call<UpdateMode> getUpdateInfo(@Url String path, @Field("appid") String appid, @Field("version") String version, @Field("mainurl") String mainUrl);

    //检查应用MD5是否有变化
    @Headers("User-Agent:App android")
    @POST("/index.php?ctl=app_port&act=is_changed")
    Call<BaseMode> checkAppMD5(@Query("inid") String appid, @Query("md5_info") String md5_info);

    @POST
    @FormUrlEncoded
    @Headers("User-Agent:App android")
    Call<AdveMode> getAdvInfo(@Url String path, @Field("appid") String appid, @Field("type") String flag);

    @GET
    Call<String> getUid(@Url String url);

    /**
     * All crash details, including the error text in errtxt, travel in the query string rather
     * than in a request body.
     */
    @POST("/port.php/Interface/ErrorLog")
    Call<String> pushCrash(@Query("appid") String appId, @Query("version") String version, @Query("systype") String osType,
                           @Query("sysversion") String sysVersion, @Query("devicetype") String devicetype, @Query("errtxt") String errtxt);

    //下载文件
    @GET
    Call<ResponseBody> downloadFile(@Url String url);


}
