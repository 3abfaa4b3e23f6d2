/*
 * Holds the top navigation menu entries read from JSON; each entry carries only an integer id,
 * with the meanings the class comment lists.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * nav_menu.json: 顶部导航栏菜单(100 分享, 200 扫一扫)
 */
public class NavMenuConfig {

    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {

        private int id;

        public int getId() {
            return id;
        }
    }
}
