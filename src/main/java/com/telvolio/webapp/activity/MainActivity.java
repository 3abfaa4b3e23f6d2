/*
 * Runs the shell of a web app. It shows a splash fragment, requests page data and sets up push,
 * EventBus, a local broadcast receiver and status-bar styling, then builds an optional left drawer
 * and a bottom tab bar read from the asset bottom.json, with a WebFragment behind each tab. Most
 * actions fetch the selected tab's WebFragment through getCurrentFragment and reply to the page by
 * loading "javascript:" URLs that call a callback name the page supplied. The update check waits
 * for two CheckUpdate events, one for the splash and one for the page. Permission grants from the
 * settings screen and from request dialogs lead to the same camera, storage, location and
 * phone-state actions.
 */
package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParseException;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.MenuLeftFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.presenter.PageDataPresenter;
import com.telvolio.webapp.utils.ApplicationGenerateUtils;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.telvolio.webapp.utils.UpDateControl;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.telvolio.webapp.views.MainView;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity implements MainView, TabHost.OnTabChangeListener,
        IWeiboHandler.Response {


    /**
     * Local broadcast actions handled by PayPushBroadcast: PAY_ACTION carries a String "code"
     * extra, and JPUSH_ACTION carries a "callback" function name plus an int "code".
     */
    public static final String JPUSH_ACTION = "com.telvolio.webapp.activity.MainActivity.PUSH";
    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";

    /**
     * JS function name that onPayCallback calls with a pay result; the posted runnable sets it
     * back to null, so each value serves one result only.
     */
    public static String jsCallbackMethod;
    /**
     * Exit confirmation built the first time quit runs and reused after that; onDestroy dismisses
     * it and drops it, and onConfigurationChanged resizes it while it is showing.
     */
    private CustomDialog customDialog;

    /**
     * Parsed bottom.json; the URL of its first item is also the address passed to every update
     * check, so the item list must not be empty once those paths run.
     */
    private Menus2 mBottomDatas;

    /**
     * Set only while onActivityResult forwards a result; every other method looks up the current
     * fragment again each time.
     */
    private WebFragment currentFragment;

    private MyFragmentTabHost mTabHost;

    private ActionMenuPopuWindow popuWindow;
    /**
     * True for 2000 ms after a first back press in doubleClick; a second press inside that window
     * opens the quit dialog.
     */
    private boolean mIsExit;

    private MyDrawerLayout mDrawerLayout;

    private boolean isLeftMenu;

    /**
     * Read from R.array.main_backgroud: entry 0 is a color string, and entry 1 is a mipmap name
     * used only when entry 0 is empty.
     */
    private String[] mBackgroudRes;
    private boolean isBottomMenu;

    /**
     * Registered in initView for PAY_ACTION and JPUSH_ACTION and unregistered in onDestroy.
     */
    private PayPushBroadcast wxPayBroadcast = new PayPushBroadcast();
    private UpDateControl upDateControl;
    /**
     * Set by CheckUpdate events with dialogOrPage 0 and 1 and never reset, so once both are true
     * every later CheckUpdate event runs the update check again.
     */
    private boolean ifSplashDismiss = false;
    private boolean ifPageFinished = false;

    /**
     * Order matters here: requestWindowFeature must come before setContentView, because Android
     * rejects it once content is set. initCopyright, initLeftMenu and initBottom look up views in
     * the inflated layout, so they come after it. initConfig must run before the drawer and tab
     * setup, which read isLeftMenu and isBottomMenu.
     */
    @Override
    public void initView() {
        // Logs the lower-cased signing-certificate digest; a NameNotFoundException is only printed
        // and startup goes on.
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            String sha1 = ApplicationGenerateUtils.getSignatureDigest(info);
            if (!TextUtils.isEmpty(sha1)) {
                L.e(sha1.toLowerCase());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach PayPushBroadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_ACTION);
        intentFilter.addAction(JPUSH_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayBroadcast, intentFilter);


        // The splash goes through the framework fragment manager, while the tabs and the drawer
        // menu use the support manager.
        SplashFragment dialog = new SplashFragment();
        dialog.show(getFragmentManager(), "splashFragment");

        PageDataPresenter presenter = new PageDataPresenter(this);
        presenter.initPageData(mcontext);

        // Push starts only when the is_push_message flag is set, and debug mode is switched on
        // with it.
        if (this.getResources().getBoolean(R.bool.is_push_message)) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
        // Registration lets onEventMainThread receive CheckUpdate posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initConfig();


        // If NavBarAlpha passes Utils.isAlpha, the window goes full screen with no title.
        // Otherwise, on Lollipop and up the content is laid out behind a colored status bar. On
        // KitKat the status bar turns translucent and a tint manager colors it. Older versions
        // keep the default.
        if (Utils.isAlpha(getResources().getString(R.string.NavBarAlpha))) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.stateBarColor));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setTranslucentStatus(true);
                    SystemBarTintManager tintManager = new SystemBarTintManager(this);
                    tintManager.setStatusBarTintEnabled(true);
                    tintManager.setNavigationBarTintEnabled(true);
                    tintManager.setTintColor(ContextCompat.getColor(this, R.color.stateBarColor));
                }
            }
        }

        // The same alpha check picks the full-screen layout variant.
        if (Utils.isAlpha(alpha)) {
            setContentView(R.layout.activity_main_fixup_full);
        } else {
            setContentView(R.layout.activity_main_fixup);
        }

        initCopyright();
        initLeftMenu();
        initBottom();
        // Created last; update checks from events and permission results call it, so it must exist
        // before either can arrive.
        upDateControl = new UpDateControl(mcontext);
    }

    /**
     * Copies two resource flags into fields that later setup and openLeftMenu/closeLeftMenu read.
     */
    private void initConfig() {
        isLeftMenu = this.getResources().getBoolean(R.bool.is_left_menu);
        isBottomMenu = this.getResources().getBoolean(R.bool.is_bottom_menu);

    }

    /**
     * Shown only when is_copyrightBtn is set; alpha is parsed as an int for Drawable.setAlpha,
     * which takes 0 to 255.
     */
    private void initCopyright() {
        if (getResources().getBoolean(R.bool.is_copyrightBtn)) {
            TextView copyright = (TextView) findViewById(R.id.copyright);

            if (Utils.isAlpha(alpha)) {
                copyright.getBackground().setAlpha(Integer.parseInt(alpha));
            }
            copyright.setVisibility(View.VISIBLE);
            copyright.setText(getResources().getString(R.string.copyrightTitle));
            copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((WebFragment) getCurrentFragment()).getBrowser().loadUrl(getResources().getString(R.string.copyrightUrl));
                }
            });
        }
    }

    /**
     * 左侧菜单
     */
    private void initLeftMenu() {
        // A transparent scrim keeps the content from darkening while the drawer slides. is_swipe
        // "2" lets the user swipe the drawer open. Any other value locks it closed to gestures,
        // though openDrawer in openLeftMenu can still open it from code.
        mDrawerLayout = (MyDrawerLayout) findViewById(R.id.id_drawerLayout);

        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        if (getResources().getString(R.string.is_swipe).equals("2")) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        if (isLeftMenu) {
            // MenuLeftFragment goes into left_menu_content only when the left menu is enabled.
            getSupportFragmentManager().beginTransaction().add(R.id.left_menu_content, new MenuLeftFragment()).commit();
            if (getResources().getBoolean(R.bool.is_left_menu_zoom)
                    || getResources().getBoolean(R.bool.is_left_menu_move)) {
                // The drawer layout's own background shows around the content once the content
                // scales or shifts, so it is set only for the zoom and move styles.
                mBackgroudRes = getResources().getStringArray(R.array.main_backgroud);
                if (TextUtils.isEmpty(mBackgroudRes[0])) {
                    mDrawerLayout.setBackgroundResource(ResourcesUtil.getMipmapId(this, mBackgroudRes[1]));
                } else {
                    mDrawerLayout.setBackgroundColor(Color.parseColor(mBackgroudRes[0]));
                }

                if (getResources().getString(R.string.is_swipe).equals("2")) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                // The slide listener is installed only for the zoom or move styles; a plain left
                // menu slides with default behavior.
                initEvents();
            }
        }
    }

    /**
     * 初始化各种监听
     */
    private void initEvents() {
        // Drives the zoom and move animations from the slide offset and restores the browser layer
        // type when the drawer closes.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            /**
             * This method is called when a drawer's state changes. You can use
             * this method to respond to interaction events as they occur.
             *
             * @param newState     {@link DrawerLayout#STATE_DRAGGING}, {@link DrawerLayout#STATE_IDLE},
             *                     or {@link DrawerLayout#STATE_SETTLING}.
             * @see DrawerLayout#STATE_DRAGGING
             * @see DrawerLayout#STATE_IDLE
             * @see DrawerLayout#STATE_SETTLING
             */
            @Override
            public void onDrawerStateChanged(int newState) {
                L.d("newState:" + newState);
            }

            /**
             * This method is called when a drawer's position changes.
             *
             * @param drawerView  The child view that was moved
             * @param slideOffset The new offset of this drawer within its range, from 0-1
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of the drawer layout is treated as the main content, and the sliding
                // drawer as the menu.
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;

                // scale runs from 1 (closed) to 0 (open). Example at slideOffset 0.5: scale 0.5,
                // rightScale 0.9, leftScale 0.85, menu alpha 0.8, content shifted by half the menu
                // width. Fully open gives rightScale 0.8, leftScale 1, alpha 1.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                if (getResources().getBoolean(R.bool.is_left_menu_zoom)) {
                    // The drawer view must carry a tag, or getTag().equals throws. The browser
                    // switches to a software layer while scaling, and onDrawerClosed sets it back
                    // to LAYER_TYPE_NONE.
                    if (drawerView.getTag().equals("LEFT")) {
                        ((WebFragment) getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        float leftScale = 1 - 0.3f * scale;
                        ViewHelper.setScaleX(mMenu, leftScale);
                        ViewHelper.setScaleY(mMenu, leftScale);
                        ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));
                        // The pivot sits at the left edge, halfway down, so the content shrinks
                        // toward its left side as it moves right.
                        ViewHelper.setPivotX(mContent, 0);
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        ViewHelper.setScaleX(mContent, rightScale);
                        ViewHelper.setScaleY(mContent, rightScale);
                        mContent.postInvalidate();

                    }

                } else {
                    // The move style only fades the menu and shifts the content by the opened
                    // width; it does no scaling.
                    if (getResources().getBoolean(R.bool.is_left_menu_move)) {
                        Log.d("tag", "slideOffset:" + slideOffset + ",scale:" + scale + ",rightScale:" + rightScale);
                        ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));

                        ViewHelper.setPivotX(mContent, 0);
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.invalidate();

                    }
                }
            }

            /**
             * This method is called when a drawer has settled in a completely
             * open state. The drawer is interactive at this point.
             *
             * @param drawerView Drawer view that is now open
             */
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            /**
             * This method is called when a drawer has settled in a completely
             * closed state.
             *
             * @param drawerView Drawer view that is now closed
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                // Puts the browser back on LAYER_TYPE_NONE after the zoom animation set it to
                // software.
                L.d("closed");
                ((WebFragment) getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_NONE);
            }
        });
    }


    /**
     * Wires the tab host to the support fragment manager and realtabcontent, builds the tabs from
     * bottom.json, then selects the default one.
     */
    private void initBottom() {
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
        // setShowDividers exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        loadProperties();
        if (mBottomDatas != null) {
            // The JSON's defIndex picks the first tab, which is also the tab whose args get
            // isFirstLoad true.
            mTabHost.setCurrentTab(mBottomDatas.getDefIndex());
        } else {
            mTabHost.setCurrentTab(0);
        }

        // With the bottom menu disabled the tabs are still built and the default tab's fragment
        // still loads; only the bar is hidden.
        if (!isBottomMenu) {
            mTabHost.setVisibility(View.GONE);
        }
    }


    /**
     * Item count, set only when the bottom menu is enabled, and passed to ActionMenuPopuWindow; it
     * stays 0 otherwise.
     */
    private int bottomSize;

    /**
     * Throws JsonParseException when bottom.json is empty or can't be read, and the exception
     * escapes initView.
     */
    private void loadProperties() {
        String result = Utils.readJsonFileFromAsset(this, "bottom.json");
        if (TextUtils.isEmpty(result)) {
            throw new JsonParseException("json 解析异常");
        }
        mBottomDatas = GsonUtils.jsonToBean(result, Menus2.class);

        /**
         * set bottom layout height
         */
        if (!TextUtils.isEmpty(mBottomDatas.getViewHeight())) {
            // viewHeight is a dp count held as a string; Utils.dip2px converts it to pixels for
            // the tab host's height.
            FrameLayout.LayoutParams paramsAll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(this, Integer.parseInt(mBottomDatas.getViewHeight())));
            mTabHost.setLayoutParams(paramsAll);
        }

        boolean isAllTextOrIcon = false;
        /**
         * menu style
         */
        if (isBottomMenu) {
            // Style codes, going by the branches below: 1 is text plus icon, 2 is icon only, 3 is
            // text only. isAllTextOrIcon is true when every item is style 3 or every item is style
            // 2. Example: styles [3,3,3] give true, while [1,3,3] give false. An empty list also
            // gives true, since 0 equals 0.
            int textTabCount = 0;
            int iconTabCount = 0;
            for (MenuItem2 item2 : mBottomDatas.getItems()) {
                if (item2.getStyle() == 3) {
                    textTabCount++;
                }
                if (item2.getStyle() == 2) {
                    iconTabCount++;
                }
            }

            if (textTabCount == mBottomDatas.getItems().size() || iconTabCount == mBottomDatas.getItems().size()) {
                isAllTextOrIcon = true;
            }

            bottomSize = mBottomDatas.getItems().size();

        }

        // Tabs are tagged "tab0", "tab1" and so on, and getCurrentFragment finds a fragment by the
        // current tab tag.
        int index = 0;
        for (final MenuItem2 item2 : mBottomDatas.getItems()) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + index);
            View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);

            // Tab styling applies only when the bottom menu is shown; otherwise the indicator is
            // the plain inflated layout.
            if (isBottomMenu) {
                int norColor = Color.parseColor(mBottomDatas.getItemNormalColor());
                int checkedColor = Color.parseColor(mBottomDatas.getItemPressColor());
                String size = mBottomDatas.getItemTextSize();

                // The tab background is a state drawable built from the normal and pressed item
                // colors.
                indicator.setBackgroundDrawable(SelectorUtils.generatorDrawableState(norColor, checkedColor));

                if (Utils.isAlpha(alpha)) {
                    indicator.getBackground().setAlpha(Integer.parseInt(alpha));
                }

                TextView title = (TextView) indicator.findViewById(R.id.tab_title);
                ImageView tabIcon = (ImageView) indicator.findViewById(R.id.ivTabIcon);

                // itemTextSize is an integer string applied as the title size; an empty value
                // keeps the layout's size.
                if (!TextUtils.isEmpty(size)) {
                    title.setTextSize(Integer.parseInt(size));
                }

                if (item2.getStyle() == 1 || item2.getStyle() == 3) {
                    // When every tab is text-only, the icon view is removed and the title fills a
                    // 45 dp row; in a mixed bar, text tabs keep the empty icon slot.
                    if (isAllTextOrIcon) {
                        tabIcon.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.dip2px(this, 45));
                        title.setLayoutParams(params);
                    }
                    String textNormalColor = mBottomDatas.getTextNormalColor();
                    String textPressColor = mBottomDatas.getTextPressColor();
                    ColorStateList textStateColor = SelectorUtils.createColorStateList(Color.parseColor(textNormalColor)
                            , Color.parseColor(textPressColor));

                    title.setTextColor(textStateColor);
                    title.setText(item2.getName());
                }

                if (item2.getStyle() == 1 || item2.getStyle() == 2) {
                    StateListDrawable iconStateDrawable = SelectorUtils.generatorDrawableState(this, item2.getIconNormal(), item2.getIconPress());
                    tabIcon.setImageDrawable(iconStateDrawable);

                    // Icon-only tabs hide the title and let the icon fill a 45 dp row, scaled to
                    // fit inside it.
                    if (item2.getStyle() == 2) {
                        title.setVisibility(View.GONE);
                    }
                    if (item2.getStyle() == 2) {


                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.dip2px(this, 45));
                        tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        tabIcon.setLayoutParams(params);
                    }

                }

            }
            tabSpec.setIndicator(indicator);
            // The content factory returns an empty View; the page itself comes from the
            // WebFragment class given to addTab.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            Bundle args = new Bundle();
            // isFirstLoad is true only for the default tab, or for every tab when the bottom menu
            // is disabled.
            boolean isFirst = (index == mBottomDatas.getDefIndex() || !isBottomMenu) ? true : false;
            args.putBoolean("isFirstLoad", isFirst);
            args.putString("titleText", item2.getTitle());
            args.putString("url", item2.getUrl());

            // newInstance is used only for its class; the tab host creates its own WebFragment
            // with these args.
            mTabHost.addTab(tabSpec, WebFragment.newInstance().getClass(), args);

            // Each tab widget child at the same index gets a listener that knows its menu item.
            mTabHost.getTabWidget().getChildAt(index).setOnTouchListener(new OnTouchListener(index, item2));

            index++;
        }
    }

    /**
     * Watches ACTION_DOWN on a tab. A tab with no URL but with a btnFunction runs an action
     * instead of switching pages, and a press on the tab that is already selected calls the
     * fragment's reselect hook.
     */
    private class OnTouchListener implements View.OnTouchListener {

        private int index;

        private MenuItem2 item;

        private OnTouchListener(int index, MenuItem2 item) {
            this.index = index;
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(item.getUrl()) && !TextUtils.isEmpty(item.getBtnFunction())) {

                String btnFunction = item.getBtnFunction();
                // btnFunction "0" to "10" maps to the same int. Any other string leaves -1, which
                // matches no case, yet the touch is still consumed, so the tab neither switches
                // nor acts.
                int btnIndex = -1;
                switch (btnFunction) {
                    case "0":
                        btnIndex = 0;
                        break;
                    case "1":
                        btnIndex = 1;
                        break;
                    case "2":
                        btnIndex = 2;
                        break;
                    case "3":
                        btnIndex = 3;
                        break;
                    case "4":
                        btnIndex = 4;
                        break;
                    case "5":
                        btnIndex = 5;
                        break;
                    case "6":
                        btnIndex = 6;
                        break;
                    case "7":
                        btnIndex = 7;
                        break;
                    case "8":
                        btnIndex = 8;
                        break;
                    case "9":
                        btnIndex = 9;
                        break;
                    case "10":
                        btnIndex = 10;
                        break;
                }
                // String events go out through EventBus to whatever subscribers handle "share",
                // "qrzxing", "clearCache", "goForward", "goBack" and "reload".
                switch (btnIndex) {
                    case 0://share
                        EventBus.getDefault().post("share");

                        break;
                    case 1://scan
                        EventBus.getDefault().post("qrzxing");
                        break;
                    case 2://about
                        Intent intentAbout = new Intent(MainActivity.this, AboutActivity.class);
                        MainActivity.this.startActivity(intentAbout);
                        break;
                    case 3://清除缓存
                        EventBus.getDefault().post("clearCache");
                        break;
                    case 4://其他应用
                        openBrowser();
                        break;
                    case 5://前进
                        EventBus.getDefault().post("goForward");
                        break;
                    case 6://向后
                        EventBus.getDefault().post("goBack");
                        break;
                    case 7://刷新
                        EventBus.getDefault().post("reload");
                        break;
                    case 8://退出
                        quit();
                        break;
                    case 9://左侧菜单
                        MainActivity.this.openLeftMenu();
                        break;
                    case 10:
                        // The popup opens only when the item has a non-empty sub-menu list.
                        if (item.getBottomMenu() != null && item.getBottomMenu().size() > 0) {
                            popupMenu(v, item);
                        }

                        break;
                }

                // Returning true on ACTION_DOWN consumes the touch, so the tab host never selects
                // a tab that has only a function.
                return true;

            }


            // Touching the selected tab calls onTabReselect and consumes the touch. Any other
            // touch returns false, so the tab host switches tabs normally and onTabChanged fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.equals(mTabHost.getCurrentTabView())) {
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
                        OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                        listener.onTabReselect();

                        return true;
                    }
                }
            }

            return false;
        }


    }


    /**
     * Hands an empty string to the current WebFragment's onAwakeOtherBrowser.
     */
    public void openBrowser() {
        ((WebFragment) getCurrentFragment()).onAwakeOtherBrowser("");
    }

    /**
     * Builds a new popup on each call. Picking a row loads that sub-item's URL in the current
     * browser and closes the popup. It opens below the tab view, offset 5 px down.
     */
    private void popupMenu(View view, final MenuItem2 item) {
        this.popuWindow = new ActionMenuPopuWindow(this, item.getBottomMenu(), bottomSize);
        popuWindow.onEventCallback(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((WebFragment) getCurrentFragment()).getBrowser().loadUrl(item.getBottomMenu().get(position).getUrl());
                popuWindow.dismiss();
            }
        });

        if (popuWindow != null) {
            popuWindow.showAsDropDown(view, 0, 5);
        }
    }


    /**
     * 获取当前Fragment
     */
    public Fragment getCurrentFragment() {
        // Finds the support fragment tagged with the current tab tag; callers cast the result to
        // WebFragment.
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }


    /**
     * Back never reaches super. If is_exit_dialog is set and exit_mode is "0", the browser goes
     * back when there is a network and history; otherwise doubleClick runs. If is_exit_dialog is
     * set with any other mode, doubleClick always runs. If is_exit_dialog is off, the browser goes
     * back when it can; failing that, the app clears "js_orientation", finishes activities and
     * exits at once.
     */
    @Override
    public void onBackPressed() {
        Log.d("tag", "onBackPressed");
        if (this.getResources().getBoolean(R.bool.is_exit_dialog)) {
            if (this.getResources().getString(R.string.exit_mode).equals("0")) {
                if (Utils.isNetworkAvailable(this) != 0) {
                    if (((WebFragment) getCurrentFragment()).canGoback()) {
                        ((WebFragment) getCurrentFragment()).browser.goBack();
                    } else {
                        doubleClick();
                    }
                } else {

                    doubleClick();
                }
            } else {
                doubleClick();
            }
        } else {
            // Utils.isNetworkAvailable returning 0 is treated as offline, which skips browser
            // history and exits straight away.
            if (Utils.isNetworkAvailable(this) != 0) {
                if (((WebFragment) getCurrentFragment()).canGoback()) {
                    ((WebFragment) getCurrentFragment()).browser.goBack();
                } else {
                    SPUtils.remove(this, "js_orientation");
                    ScreenManager.getScreenManager().finishAllActivity();
                    System.exit(0);
                }
            } else {
                SPUtils.remove(this, "js_orientation");
                ScreenManager.getScreenManager().finishAllActivity();
                System.exit(0);
            }
        }
    }

    /**
     * The first press goes back in the browser if it can and arms mIsExit for 2000 ms. A second
     * press inside that window opens the quit dialog rather than exiting directly.
     */
    private void doubleClick() {
        if (mIsExit) {
            quit();
        } else {
            if (((WebFragment) getCurrentFragment()).canGoback()) {
                ((WebFragment) getCurrentFragment()).browser.goBack();
            }
            mIsExit = true;
            // The Handler is created on the thread that delivers back presses, so the reset runs
            // there 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsExit = false;
                }
            }, 2000);
        }
    }

    /**
     * Shows the cached exit dialog. Its confirm button clears "js_orientation", calls
     * ScreenManager's finishAllActivity and ends the process with System.exit(0); the cancel
     * listener is null.
     */
    public void quit() {
        if (customDialog == null) {
            customDialog = new CustomDialog(mcontext, "确定退出吗？", "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtils.remove(MainActivity.this, "js_orientation");
                    ScreenManager.getScreenManager().finishAllActivity();
                    System.exit(0);
                }
            });
        }
        customDialog.show();
    }

    /**
     * The page data response is only logged; error ignores failures.
     */
    @Override
    public void initMainDatas(InitDataMode response) {
        L.d(response.toString());

    }

    @Override
    public void error(String msg, Object tag) {

    }

    private CustomDialog qrDialog;

    /**
     * Content starting with "http", which also covers "https", loads in the current browser. Any
     * other text appears in a dialog whose confirm button hides it.
     */
    private void codeResult(String content) {
        if (content.startsWith("http")) {
            ((WebFragment) getCurrentFragment()).getBrowser().loadUrl(content);
        } else {
            qrDialog = new CustomDialog(MainActivity.this, content, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.hide();
                }
            });
            qrDialog.show();
        }
    }

    /**
     * 转义后放入JS单引号字符串
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * Results first go to onActivityResutlForPermission for the return from the settings screen.
     * If that returns false, a QR scan result with data is handled here. Any other result is
     * forwarded to the current fragment, the Tencent SDK and the Weibo SSO handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!onActivityResutlForPermission(requestCode)) {
            if (requestCode == Constants.QRCODE_REQUEST_CODE && data != null) { // qr code scan
                final String jsCallback = data.getStringExtra("callback");

                final String content = data.getStringExtra("data");

                ((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
                    @Override
                    public void run() {


                        // With QRCODE_TYPE 1, codeResult handles the content. Otherwise, when
                        // controlQRCodeResult is "0", the page's callback receives the escaped
                        // text; any other value goes to codeResult. QRCODE_TYPE is then reset to
                        // 1, so the next scan uses the default path. The work is posted to the
                        // browser view, so it runs on the UI thread.
                        if (Constants.QRCODE_TYPE == 1) {
                            codeResult(content);
                        } else {
                            if (Constants.controlQRCodeResult.equals("0")) {
                                String url = "javascript:" + jsCallback + "('" + escapeJs(content) + "')";
                                ((WebFragment) getCurrentFragment()).getBrowser().loadUrl(url);
                            } else {
                                codeResult(content);
                            }
                            Constants.QRCODE_TYPE = 1;
                        }
                    }
                });

            } else {
                // The fragment sees every result that isn't a permission return or a QR scan.
                currentFragment = (WebFragment) getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                }
                // The empty listener only lets the Tencent SDK consume its own results.
                Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

                // The SSO handler is a static field that may be null when no Weibo login is in
                // progress.
                if (LoginManage.mSsoHandler != null) {
                    LoginManage.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }

    }

    /**
     * Returns true only when requestCode is one of the four permission codes and that permission
     * is now granted. A denial or an unknown code returns false, so onActivityResult keeps
     * handling the result.
     */
    public boolean onActivityResutlForPermission(int requestCode) {
        boolean res = false;
        switch (requestCode) {
            // A camera grant starts the QR scan, posted to the browser so it runs on the UI
            // thread.
            case Constants.permission_camera:
                /*摄像头*/
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    ((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.qrcoderWithCallback(MainActivity.this);
                        }
                    });
                    res = true;
                }
                break;
            case Constants.permission_storage:
                //*SDcard*/
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant reruns the update check against the first tab's URL.
                    upDateControl.checkUpDate(mBottomDatas.getItems().get(0).getUrl());
                    res = true;
                }
                break;
            case Constants.permission_location:
                /*定位*/

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The location callback name is stored on the browser, and the fragment
                    // reports the result to it.
                    final String callbackLocation = ((WebFragment) getCurrentFragment()).getBrowser().callbackLocation;
                    ((WebFragment) getCurrentFragment()).getLocationResult(callbackLocation);
                    res = true;
                }
                break;
            case Constants.permission_phone_state:
                /*PHONE_STATE*/
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {

                    // The phone-state callback receives the device IMEI as a single-quoted JS
                    // string argument.
                    final String phoneStateCallback = ((WebFragment) getCurrentFragment()).getBrowser().callbackPhoneState;

                    ((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            final String javascript = "javascript:" + phoneStateCallback + "('" +
                                    Utils.getIMEI(MainActivity.this) + "')";
                            ((WebFragment) getCurrentFragment()).getBrowser().loadUrl(javascript);
                        }
                    });
                    res = true;
                }
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Undoes what initView registered: EventBus, the update controller, the exit dialog and the
     * local receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (upDateControl != null)
            upDateControl.destory();

        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayBroadcast);
    }

    /*########################### 检查更新 ###########################*/

    public void onEventMainThread(CheckUpdate checkUpdate) {
        // EventBus delivers onEventMainThread methods on the main thread. dialogOrPage 1 marks the
        // page finished and 0 marks the splash dismissed; the check starts only after both have
        // arrived.
        if (checkUpdate.getDialogOrPage() == 1) {
            ifPageFinished = true;
        }

        if (checkUpdate.getDialogOrPage() == 0) {
            ifSplashDismiss = true;
        }

        if (ifSplashDismiss && ifPageFinished) {
            // The update check runs before the storage permission is checked, and a later grant
            // runs it again.
            upDateControl.checkUpDate(mBottomDatas.getItems().get(0).getUrl());

            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // A non-empty "permission_storage_key" preference means storage was requested
                // before; that is how a first request is told apart, since the rationale flag is
                // also false then.
                String permissionStorage = (String) SPUtils.get(this, "permission_storage_key", "");

                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Requested before with no rationale to show, which is what the system returns
                // after "don't ask again": a dialog offers the app settings page instead of a
                // request.
                if (!TextUtils.isEmpty(permissionStorage) && !shouldShowRequestPermissionRationale) {
                    new AlertDialog.Builder(this)
                            .setMessage("需要您开启存储权限!")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Returning from settings arrives in onActivityResult with
                                    // permission_storage, which checks the grant.
                                    startActivityForResult(intent, Constants.permission_storage);
                                }
                            })
                            .create()
                            .show();
                } else {
                    // The first request records the preference key, then the system dialog answers
                    // in onRequestPermissionsResult with permission_storage_request.
                    if (TextUtils.isEmpty(permissionStorage)) {
                        SPUtils.put(this, "permission_storage_key", "1");
                    }
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.permission_storage_request);
                }

            }

        }
    }




    /**
     * 打开左侧菜单
     */
    public void openLeftMenu() {
        // Ignored when no left menu is configured; posting to the drawer opens it after any
        // pending layout.
        if (isLeftMenu) {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });

        }
    }

    /**
     * 关闭左侧菜单
     */
    public void closeLeftMenu() {
        if (isLeftMenu) {
            // The drawer closes only if it is open on the start side.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                });
            }
        }
    }


    /**
     * js control
     *
     * @param flag
     */
    @Override
    public void controlBottomTabLayout(final String flag) {
        // Posting to the tab host applies the change on the UI thread whichever thread calls in.
        // "0" hides the bar, any other non-empty flag shows it, and null or empty toggles it.
        mTabHost.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(flag)) {
                    if (flag.equals("0")) {
                        //　隐藏
                        mTabHost.setVisibility(View.GONE);
                    } else {
//显示
                        mTabHost.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTabHost.getVisibility() == View.GONE) {
                        mTabHost.setVisibility(View.VISIBLE);
                    } else {
                        mTabHost.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Called when the current tab has changed. When the TabHost is changing
     * tabs, {@link #onTabChanged(String)} is not called and TabWidget state is
     * not updated until later in this same traversal. Therefore, if you are
     * requesting a state change (e.g. calling
     * {@link TabWidget#setCurrentTab(int)}) in response to this call, it is
     * recommended to post a Runnable to your TabWidget.
     *
     * @param tabId The ID of the tab that has become selected, or null if
     *              no tab is currently selected.
     */
    @Override
    public void onTabChanged(String tabId) {
        // The same reselect hook that a second touch triggers also runs when the tab really
        // changes; the null check covers a tab whose fragment isn't found.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
            OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
            listener.onTabReselect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The dialog is resized before super applies the new configuration.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.resetSize();
        }

        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands Weibo share responses arriving in a new intent to onResponse.
        if (ShareManage.mIWeiboShareAPI != null)
            ShareManage.mIWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    @Override
    public void onResponse(BaseResponse baseResponse) {
        // errCode 0, 1 and 2 show success, cancel and failure toasts; any other code shows
        // nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles answers to request dialogs, with the *_request codes mapped to the same actions
        // as onActivityResutlForPermission; only grantResults[0] is checked.
        switch (requestCode) {
            case Constants.permission_camera_request:
                /*摄像头*/
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.qrcoderWithCallback(MainActivity.this);
                        }
                    });
                }
                break;
            case Constants.permission_storage_request:
                /*SDcard*/
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    upDateControl.checkUpDate(mBottomDatas.getItems().get(0).getUrl());
                }
                break;
            case Constants.permission_location_request:
                /*定位*/
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String callbackLocation = ((WebFragment) getCurrentFragment()).getBrowser().callbackLocation;
                    ((WebFragment) getCurrentFragment()).getLocationResult(callbackLocation);
                }
                break;
            case Constants.permission_phone_state_request:
                /*PHONE_STATE*/
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String phoneStateCallback = ((WebFragment) getCurrentFragment()).getBrowser().callbackPhoneState;
                    ((WebFragment) getCurrentFragment()).getBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            final String javascript = "javascript:" + phoneStateCallback + "('" +
                                    Utils.getIMEI(MainActivity.this) + "')";
                            ((WebFragment) getCurrentFragment()).getBrowser().loadUrl(javascript);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 微信支付广播
     */
    class PayPushBroadcast extends BroadcastReceiver {

        /**
         * Inner class, so it can reach getCurrentFragment. It sends a pay "code" to onPayCallback,
         * and sends a push code, default 0, to the callback named in the intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                final String code = intent.getStringExtra("code");
                L.d("pay code " + code);
                onPayCallback(code, ((WebFragment) getCurrentFragment()).getBrowser());
            } else if (JPUSH_ACTION.equals(intent.getAction())) {
                final Browser view = ((WebFragment) getCurrentFragment()).getBrowser();
                final String callback = intent.getStringExtra("callback");
                // The push callback call is posted to the browser so loadUrl runs on its UI
                // thread. Example: callback "onPush" with code 3 loads javascript:onPush('3').
                final int code = intent.getIntExtra("code", 0);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + callback + "('" + code + "')";
                        view.loadUrl(url);
                    }
                });
            }
        }
    }

    /*微信支付回调*/
    private void onPayCallback(final String msg, final WebView view) {
        // Does nothing when no callback name is set. Example: jsCallbackMethod "payDone" with msg
        // "0" loads javascript:payDone('0').
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + jsCallbackMethod + "('" + msg + "')";
                    view.loadUrl(url);
                    // Cleared inside the posted runnable, after the call has been issued, so a
                    // second pay broadcast without a new name does nothing.
                    jsCallbackMethod = null;
                }
            });
        }
    }
}
