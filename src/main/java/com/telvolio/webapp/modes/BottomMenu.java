/*
 * Menu entry with a name, a color string and a URL, exposed only through getters and without
 * setters or constructor arguments.
 */
package com.telvolio.webapp.modes;

/**
 * 底部按钮弹出菜单项
 */
public class BottomMenu {

    private String name;
    private String color;
    private String url;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }
}
