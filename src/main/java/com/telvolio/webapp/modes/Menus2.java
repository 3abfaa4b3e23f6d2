/*
 * Holds one menu's settings as read from those JSON files: the item list, the index selected by
 * default, and the height, colours and text size for the normal and pressed states, all kept as
 * strings except the index. Having only getters, its private fields can be filled only by
 * reflection, as a Gson parse does.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * bottom.json / left_menu.json 的根节点
 */
public class Menus2 {

    private List<MenuItem2> items;
    private int defIndex;
    private String viewHeight;
    private String itemNormalColor;
    private String itemPressColor;
    private String itemTextSize;
    private String textNormalColor;
    private String textPressColor;

    public List<MenuItem2> getItems() {
        return items;
    }

    public int getDefIndex() {
        return defIndex;
    }

    public String getViewHeight() {
        return viewHeight;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public String getItemTextSize() {
        return itemTextSize;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }
}
