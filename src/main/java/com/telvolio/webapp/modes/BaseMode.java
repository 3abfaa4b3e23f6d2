/*
 * Common server reply with a code and a message, exposed only through getters.
 */
package com.telvolio.webapp.modes;

/**
 * 服务器通用返回
 */
public class BaseMode {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
