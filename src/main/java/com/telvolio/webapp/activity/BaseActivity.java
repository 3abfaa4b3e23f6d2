/*
 * Common base for the app's activities. onCreate registers the activity with ScreenManager, picks
 * the screen orientation, and reads the tab-bar alpha and navigation-bar settings from resources.
 * It then calls initView, initTitle and initData in that order for subclasses to fill in, and only
 * afterwards creates the optional loading dialog. Subclasses can read the nav flags and colour
 * inside initView, but loadingView and loadGifName are not yet assigned during the three hooks.
 * onPause dismisses a showing dialog, and onDestroy hands the activity back to ScreenManager;
 * onClick and the Browser JavaScript callbacks are empty defaults for overriding.
 */
package com.telvolio.webapp.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.LoadDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.SPUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, Browser.WebViewJavaScripteCallback {

    /**
     * Refers to this activity; assigned before the init hooks so they can use it.
     */
    protected Context mcontext;
    protected String alpha;
    protected String loadGifName;
    protected boolean isLoading;
    protected boolean isFirstLoad = true;
    /**
     * Stays null when is_loading is false, so every use must null-check it.
     */
    protected LoadDialog loadingView = null;
    protected boolean isNavLayout;
    /**
     * Loaded only when isNavLayout is true; otherwise it keeps the default 0.
     */
    protected int mNavColor;
    protected boolean isNavMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().addActivity(this);
        // A saved js_orientation value takes priority over the is_portrait resource: "2" forces
        // landscape, "1" forces portrait, and any other non-empty value requests nothing.
        String spOrientation = (String) SPUtils.get(this, "js_orientation", "");
        boolean is_portrait = getResources().getBoolean(R.bool.is_portrait);
        if (!TextUtils.isEmpty(spOrientation)) {
            if ("2".equals(spOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if ("1".equals(spOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // With no saved value and is_portrait false, no orientation is requested at all.
            if (is_portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        alpha = getResources().getString(R.string.TabbarAlpha);
        isNavLayout = getResources().getBoolean(R.bool.is_nav);
        if (isNavLayout){
            mNavColor = ContextCompat.getColor(this, R.color.nav_color);
            isNavMenu  = getResources().getBoolean(R.bool.is_nav_menu);
        }
        mcontext = this;
        // initView runs first so the views exist before initTitle and initData, and all three run
        // before the loading dialog below is created.
        initView();
        initTitle();
        initData();
        isLoading = getResources().getBoolean(R.bool.is_loading);
        if (isLoading) {
            loadingView = new LoadDialog(this);
            loadGifName = getResources().getString(R.string.load_animation);
        }
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initTitle() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ScreenManager.getScreenManager().finishActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers loading being disabled; the isShowing check dismisses only a
        // dialog that is actually on screen.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }


    /**
     * webview JavaScript For Navagition Operation
     *
     * @param flag
     */
    @Override
    public void controlNavigatorLayout(String flag) {

    }



    /**
     * webview JavaScript For Navagition
     * Wether Visible Or not
     *
     * @param flag
     */
    @Override
    public void controlBottomTabLayout(String flag) {

    }

    @Override
    public void controlLeftMenuLayout(String state) {

    }

    /**
     * webview JavaScript For screen orientation change
     *
     * @param state
     */
    @Override
    public void onCreenOrientation(String state) {

    }

    /**
     * awake other browser process
     *
     * @param type
     */
    @Override
    public void onAwakeOtherBrowser(String type) {

    }

    /**
     * 获取定位的状态结果
     *
     * @param jsCallback
     */
    @Override
    public void getLocationResult(String jsCallback) {

    }

    /**
     * 设置是否全屏显示 API大于等于19
     *
     * @param on
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The flag is OR-ed in to turn translucency on and masked out with its complement to turn
        // it off, leaving every other window flag untouched until setAttributes applies the
        // change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
