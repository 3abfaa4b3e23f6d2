/*
 * Callback for when a tab that is already selected is tapped again.
 */
package com.telvolio.webapp.fragment;

/**
 * Tab 重复选中回调接口
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
