/*
 * Adds nothing to DrawerLayout; its only constructor takes the Context and AttributeSet that
 * layout inflation passes.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 主界面左侧菜单抽屉
 */
public class MyDrawerLayout extends DrawerLayout {

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
