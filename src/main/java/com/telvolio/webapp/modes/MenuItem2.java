/*
 * Menu item shared by the bottom bar and the left menu. It holds a display style, texts, icons, a
 * target URL, a button function code and optional nested BottomMenu entries. There are only
 * getters, so any field never set reads as null or 0.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 底部菜单(bottom.json)和左侧菜单(left_menu.json)的菜单项
 */
public class MenuItem2 {

    private int style;//底部: 1 图标+文字, 2 只有图标, 3 只有文字; 左侧: 1 显示左侧图标, 3 隐藏
    private String name;
    private String iconNormal;
    private String iconPress;
    private String title;
    private String url;
    private String btnFunction;//url为空时的按钮功能 0-10
    /**
     * Null when not set, so code iterating it has to check first.
     */
    private List<BottomMenu> bottomMenu;
    private String rightIcon;
    private String divider;
    private String textSize;
    private String textLocation;//left, right, center
    private int functionFlag;

    public int getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public List<BottomMenu> getBottomMenu() {
        return bottomMenu;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getDivider() {
        return divider;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getTextLocation() {
        return textLocation;
    }

    public int getFunctionFlag() {
        return functionFlag;
    }
}
