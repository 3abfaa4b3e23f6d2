package com.telvolio.webapp.modes;

/**
 * 新浪微博 users/show.json 返回
 */
public class User {

    private String idstr;
    private String screen_name;
    private String gender;//m 男, f 女, n 未知
    private String avatar_large;
    private String location;

    @Override
    public String toString() {
        return "User{idstr='" + idstr + "', screen_name='" + screen_name + "', gender='" + gender
                + "', avatar_large='" + avatar_large + "', location='" + location + "'}";
    }
}
