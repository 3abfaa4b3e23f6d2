/*
 * Keeps the MainView passed to its constructor; its page-data and webview methods take a Context
 * but have empty bodies.
 */
package com.telvolio.webapp.presenter;

import android.content.Context;

import com.telvolio.webapp.views.MainView;

public class PageDataPresenter extends BasePresenter{
    private MainView mainView;

    public PageDataPresenter(MainView mainView) {
        this.mainView = mainView;
    }

    public void initPageData(Context context) {
    }

    public void getWebview(Context context) {
    }

}
