/*
 * Immutable event carrying one int, set in the constructor, that tells receivers which stage
 * triggered an update check.
 */
package com.telvolio.webapp.modes;

/**
 * 检查更新事件: 0 启动页/引导页已关闭, 1 首页加载完成
 */
public class CheckUpdate {

    private int dialogOrPage;

    public CheckUpdate(int dialogOrPage) {
        this.dialogOrPage = dialogOrPage;
    }

    public int getDialogOrPage() {
        return dialogOrPage;
    }
}
