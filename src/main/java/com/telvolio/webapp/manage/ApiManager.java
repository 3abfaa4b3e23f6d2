/*
 * Retrofit interface of three GET calls whose query parameters map onto responses parsed into
 * beans; LoginManage creates it on two clients with different base URLs, so each relative path
 * resolves against whichever client built it.
 */
package com.telvolio.webapp.manage;

import com.telvolio.webapp.modes.TokenBean;
import com.telvolio.webapp.modes.User;
import com.telvolio.webapp.modes.UserInfoBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiManager {
    @GET("oauth2/access_token")
    Call<TokenBean> getToken(@Query("appid") String appId, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grantType);

    @GET("userinfo")
    Call<UserInfoBean> getUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);

    @GET("show.json")
    Call<User> getSinaUserInfo(@Query("uid") String id, @Query("access_token") String access_token);

}
