/*
 * Shows an external web page in a Browser view with back, forward, refresh and close buttons.
 * initView reads the url and optional titleText extras, sets up the nav bar according to the
 * base-class flags, starts the load and adds three listeners. On page start, it checks
 * connectivity and shows either the error view or the loading dialog. On a page error, it shows
 * the error view. When the page is ready, it dismisses the dialog, hides the error view if the
 * browser is shown, enables back and forward from the history, and uses the page title when no
 * titleText was given. The error view is inflated lazily from a ViewStub and afterwards only
 * toggled.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

/**
 * 第三方跳转过来的网页
 */
public class ThirdpartyActivity extends BaseActivity {

    private Bundle mBundle;
    private Browser mBrower;
    private String mUrl;
    /**
     * Title from the titleText extra; when empty, the page's own title is shown after each load
     * finishes.
     */
    private String mStrTitle;
    private TextView mTitle;
    private ImageView mBackAction, mErrorImage;
    private View mErrorView;
    private RelativeLayout mNavLayout;
    private ImageView img_pre;
    private ImageView img_next;
    private ImageView img_refresh;
    private ImageView img_close;
    /**
     * Stub for the error view, inflated on first use by netrworkErrorLayout.
     */
    private ViewStub mErrorLayout;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.thirdparty_activity_web);
        img_pre = (ImageView) findViewById(R.id.img_pre);
        img_next = (ImageView) findViewById(R.id.img_next);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_pre.setOnClickListener(this);
        img_next.setOnClickListener(this);
        img_refresh.setOnClickListener(this);
        img_close.setOnClickListener(this);

        mBrower = (Browser) findViewById(R.id.browser);
        mBrower.setVideoFullView((FrameLayout)findViewById(R.id.frameLayout));
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);

        mErrorLayout = (ViewStub) findViewById(R.id.vsErrorLayout);

        // mUrl stays null if the activity was started without extras, and is still passed to
        // loadBaseUrl.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrl = extras.getString("url");
        }
        if (!isNavLayout) {
            mNavLayout.setVisibility(View.GONE);
        }else {
            // mTitle is only looked up when the nav bar is shown, so the page-ready listener
            // checks it for null.
            mTitle = (TextView) findViewById(R.id.navTitle);
            mNavLayout.setBackgroundColor(mNavColor);
            if (extras != null) {
                mStrTitle = extras.getString("titleText");
                if (!TextUtils.isEmpty(mStrTitle)) {
                    mTitle.setText(mStrTitle);
                }
            }
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this,getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            mBackAction.setOnClickListener(this);
        }

        mBrower.loadBaseUrl(mUrl);

        //无网络时
        mBrower.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                // An int result of 0 is treated as offline: the toast and error view are shown and
                // the loading dialog is not.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    netrworkErrorLayout();
                } else {
                    if (loadingView != null) {
                        loadingView.show();
                    }
                }
            }
        });


        //加载出错
        mBrower.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // The dialog is dismissed first so the error view is not covered by a
                // still-running loading animation.
                netrworkErrorLayout();
            }
        });

        //加载完成时
        mBrower.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // The error view is hidden only while the browser is shown on screen; otherwise it
                // stays as it was.
                if (browser.isShown()) {
                    if (mErrorView != null){
                        mErrorView.setVisibility(View.GONE);
                    }
                }

                //设置底部标签可点击的状态
                if (ThirdpartyActivity.this.mBrower.canGoBack()) {
                    img_pre.setEnabled(true);
                } else {
                    img_pre.setEnabled(false);
                }
                if (ThirdpartyActivity.this.mBrower.canGoForward()) {
                    img_next.setEnabled(true);
                } else {
                    img_next.setEnabled(false);
                }
                if (TextUtils.isEmpty(mStrTitle)) {
                    String title = browser.getTitle();
                    if (mTitle != null) {
                        mTitle.setText(title);
                    }
                }
            }
        });
    }

    private void netrworkErrorLayout() {
        // A ViewStub can be inflated only once, so later calls reuse mErrorView and just make it
        // visible again.
        if (mErrorView == null){
            mErrorView = mErrorLayout.inflate();
            mErrorImage = (ImageView) mErrorView.findViewById(R.id.imgReload);
            mErrorImage.setOnClickListener(this);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // The browser is made visible before reloading; the error view itself is hidden by the
            // page-ready listener once the reload finishes.
            case R.id.imgReload:
                mBrower.setVisibility(View.VISIBLE);
                mBrower.reload();
                break;
            case R.id.img_pre:
                // History is checked again here because the button state is only refreshed when a
                // page finishes loading.
                if (mBrower.canGoBack()) {
                    mBrower.goBack();
                    mBrower.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_next:
                if (mBrower.canGoForward()) {
                    mBrower.setVisibility(View.VISIBLE);
                    mBrower.goForward();
                }
                break;
            //刷新
            case R.id.img_refresh:
                mBrower.setVisibility(View.VISIBLE);
                mBrower.reload();
                break;
            //关闭当前页面
            case R.id.img_close:
                finish();
                break;

        }
    }

    @Override
    public void onPause() {
        // The browser is paused before the base onPause runs. The dialog is dismissed here without
        // the isShowing check the base class uses.
        if (mBrower != null){
            mBrower.onPause();
        }
        super.onPause();
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Dismisses any leftover loading dialog, then resumes the browser that onPause paused.
        super.onResume();
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (mBrower != null){
            mBrower.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog after the base onDestroy has handed this activity back to
        // ScreenManager.
        super.onDestroy();
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }
}
