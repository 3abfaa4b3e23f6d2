/*
 * Holds the profile fields of that reply; with no getters, toString is its one public way to show
 * them, printing all six with the text values quoted and sex as a bare number.
 */
package com.telvolio.webapp.modes;

/**
 * 微信 sns/userinfo 返回
 */
public class UserInfoBean {

    private String openid;
    private String nickname;
    private int sex;//1 男, 2 女
    private String headimgurl;
    private String city;
    private String unionid;

    @Override
    public String toString() {
        return "UserInfoBean{openid='" + openid + "', nickname='" + nickname + "', sex=" + sex
                + ", headimgurl='" + headimgurl + "', city='" + city + "', unionid='" + unionid + "'}";
    }
}
