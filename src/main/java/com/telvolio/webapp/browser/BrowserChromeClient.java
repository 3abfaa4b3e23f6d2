/*
 * Relays page progress and title events from an X5 WebView to the Browser's listener lists, and
 * hosts fullscreen video in a supplied container. It also runs file pickers requested by web
 * pages. For a file request, it stores the page's callback on the Browser, starts a GET_CONTENT
 * intent through Browser.activityResult, and answers the callback once when the result arrives. A
 * newer request first answers any pending one with null, so the page is not left waiting.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class BrowserChromeClient extends WebChromeClient {
    private final Context mContext;
    private final Browser mBrowser;
    private FrameLayout mVideoFullView;// 全屏时视频加载view
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    public BrowserChromeClient(Browser browser, FrameLayout videoFullView) {
        this.mBrowser = browser;
        this.mContext = browser.getContext();
        this.mVideoFullView = videoFullView;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.mVideoFullView = videoFullView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The WebView passed in is cast to Browser, so this client may only be attached to Browser
        // instances.
        mBrowser.pageProgressListeners.run(mContext, (Browser) view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        mBrowser.receivedTitleListeners.run(mContext, (Browser) view, title);
    }

    /**
     * 视频全屏播放：放入全屏容器
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // With no container, or while another view is already full screen, the new view is refused
        // at once by telling its callback it was hidden.
        if (mVideoFullView == null || mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoFullView.setVisibility(View.VISIBLE);
    }

    /**
     * 退出视频全屏
     */
    @Override
    public void onHideCustomView() {
        // When nothing is full screen this returns at once, so a repeated hide call does nothing.
        if (mCustomView == null) {
            return;
        }
        if (mVideoFullView != null) {
            mVideoFullView.removeView(mCustomView);
            mVideoFullView.setVisibility(View.GONE);
        }
        mCustomView = null;
        if (mCustomViewCallback != null) {
            // The callback is cleared after use, so it fires only once per fullscreen session.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }

    /**
     * 网页选择文件（旧接口）
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // An earlier pending request is answered with null first, otherwise the page would keep
        // waiting for it.
        if (mBrowser.mUploadMessage != null) {
            mBrowser.mUploadMessage.onReceiveValue(null);
        }
        mBrowser.mUploadMessage = uploadMsg;
        mBrowser.activityResult.start(fileIntent(acceptType), new ActivityResult.ActivityResultListener() {
            @Override
            public void run(int resultCode, Intent data) {
                // A cancelled picker or missing data gives null, which tells the page that no file
                // was chosen.
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                if (mBrowser.mUploadMessage != null) {
                    mBrowser.mUploadMessage.onReceiveValue(result);
                    mBrowser.mUploadMessage = null;
                }
            }
        });
    }

    /**
     * 网页选择文件
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (mBrowser.mUploadCallback != null) {
            mBrowser.mUploadCallback.onReceiveValue(null);
        }
        mBrowser.mUploadCallback = filePathCallback;
        String acceptType = null;
        boolean multiple = false;
        if (fileChooserParams != null) {
            String[] types = fileChooserParams.getAcceptTypes();
            if (types != null && types.length > 0) {
                acceptType = types[0];
            }
            multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        }
        Intent intent = fileIntent(acceptType);
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        mBrowser.activityResult.start(intent, new ActivityResult.ActivityResultListener() {
            @Override
            public void run(int resultCode, Intent data) {
                Uri[] results = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    ClipData clipData = data.getClipData();
                    // Multiple selections come back in ClipData, while a single pick may only set
                    // getData(), so both are checked.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else if (data.getData() != null) {
                        results = new Uri[]{data.getData()};
                    }
                }
                if (mBrowser.mUploadCallback != null) {
                    mBrowser.mUploadCallback.onReceiveValue(results);
                    mBrowser.mUploadCallback = null;
                }
            }
        });
        // Returning true tells the WebView that this client handles the chooser and will answer
        // the callback.
        return true;
    }

    private Intent fileIntent(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type lets the picker offer any file type.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        return intent;
    }
}
