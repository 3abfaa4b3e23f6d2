/*
 * Keeps only the access token and openid from that response, and offers getters alone.
 */
package com.telvolio.webapp.modes;

/**
 * 微信 sns/oauth2/access_token 返回
 */
public class TokenBean {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
