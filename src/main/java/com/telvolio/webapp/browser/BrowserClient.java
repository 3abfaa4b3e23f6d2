/*
 * WebViewClient for a Browser view, which every callback casts the view to. For URL loads it first
 * offers the intercept prefix, tel: and sms: URLs to the OverrideUrlUtils handlers. It then sets
 * the cache mode through cacheControl and opens non-web schemes in external apps when resource
 * flags allow. Page start, finish and error events go to the Browser's listener collections. After
 * each finish it injects scripts that report the page description, charset and qrcodeCallback
 * presence to window.local_telvolio_obj.
 */
package com.telvolio.webapp.browser;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BrowserClient extends WebViewClient {
    private final Context mContext;
    private final Browser mBrowser;

    public BrowserClient(Browser browser) {
        this.mBrowser = browser;
        this.mContext = browser.getContext();
    }

    /**
     * webview的缓存管理
     */

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        L.d(url);
        if (url.startsWith(Constants.INTERCEPT_URL) || url.startsWith("tel:") || url.startsWith("sms:")) {
            // Handlers are tried left to right and the first that returns true consumes the URL,
            // so later handlers never see it. If none claims it, the URL falls through to the
            // normal handling below.
            if (OverrideUrlUtils.share(mContext, mBrowser, url) || OverrideUrlUtils.login(mContext, view, url)
                    || OverrideUrlUtils.pay(mContext, view, url) || OverrideUrlUtils.cleanCache(mContext, url, view)
                    || OverrideUrlUtils.qrcoder(mContext, url) || OverrideUrlUtils.playAudio(mContext, url)
                    || OverrideUrlUtils.openDownLoadManageActivity(mContext, url, view)
                    || OverrideUrlUtils.tel(mContext, url) || OverrideUrlUtils.sms(mContext, url)) {
                return true;
            }
        }

        // Only the Browser's original URL or the view's original URL gets cacheControl(true). Both
        // else branches pass false and differ only in their log text.
        if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())){
            mBrowser.cacheControl(true);
        }else{
            if (view.getOriginalUrl() != null && view.getOriginalUrl().equals(mBrowser.getmOriginalUrl())
                    && !url.equals(view.getOriginalUrl())){
                mBrowser.cacheControl(false);
                L.d("从 主url 跳转的 on cache");
            }else {
                L.d("其他 no cache");
                mBrowser.cacheControl(false);
            }
        }

        // ret starts as true, so a non-web scheme is consumed even when no app opens it.
        boolean ret = true;
        if (!TextUtils.isEmpty(url)) {
            // The "http" prefix also matches https.
            if (!url.startsWith("http") && !url.startsWith("file")) {
                if (mContext.getResources().getBoolean(R.bool.isIntentExternal)){
                    if (mContext.getResources().getBoolean(R.bool.is_pay)|| (!url.contains("alipay://") && !url.contains("weixin://"))){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Only launched when an activity resolves for the intent. An
                        // ActivityNotFoundException at launch is swallowed.
                        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo != null) {
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    }
                }  else{
                    Utils.showToast(mContext,"您没有开通打开第三方软件的功能");
                    // With external intents disabled, the user sees a toast and the superclass
                    // decides whether to load the URL.
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
        } else {
            ret = super.shouldOverrideUrlLoading(view, url);
        }

        return ret;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view,url);
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view,request);
    }

    @Override
    public void onLoadResource(WebView view, String url) {}

    private boolean filter(String url){
        return url.toLowerCase().contains(".jpg") ||
                url.toLowerCase().contains(".jpeg") ||
                url.toLowerCase().contains(".png") ||
                url.toLowerCase().contains(".css") ||
                url.toLowerCase().contains(".js") ||
                url.toLowerCase().contains(".woff");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mBrowser.pageStartedListeners.run(mContext, (Browser) view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Image loading is switched back on once the page finishes, so any earlier disabling ends
        // here.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        // Ready listeners run before any of the scripts below are queued.
        mBrowser.pageReadyListeners.run(mContext, (Browser) view, url);

        // Only the original URL reports its description. The function definition is loaded first
        // so that the following call can pass its result to getDescription.
        if (TextUtils.equals(url,mBrowser.getmOriginalUrl())){
            String jsStr = "javascript:function descFunction(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++){" +
                    "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){return metas[i].getAttribute('content');}}return ''}";
            ((Browser) view).loadBaseUrl(jsStr);
            ((Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }

        // Returns the charset attribute or the http-equiv content of the first meta tag carrying
        // either one. A meta tag with http-equiv and content "text/html; charset=gbk" yields that
        // whole string, and a page with neither yields ''.
        String charsetStr = "javascript:function charsetFunction() {var metas=document.getElementsByTagName('meta'); for(i=0;i<metas.length;i++)" +
                " { if(metas[i].hasAttribute('charset')){return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv')){" +
                " return metas[i].getAttribute('content');}}return '';}";

        ((Browser) view).loadBaseUrl(charsetStr);
        ((Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");

        // hasQRCodeCallback is only called when the page defines a global qrcodeCallback.
        String checkQRcodeExists = "javascript:function checkqrcodeFunction(){if(typeof qrcodeCallback != \"undefined\"){javascript:window.local_telvolio_obj.hasQRCodeCallback()}}";
        ((Browser) view).loadBaseUrl(checkQRcodeExists);
        ((Browser) view).loadBaseUrl("javascript:checkqrcodeFunction()");

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("errorCode", "onReceivedError: "+errorCode);
        // The view is cleared and hidden before the error listeners run, so they see it already
        // invisible.
        view.clearView();//清除空白界面
        view.setVisibility(View.INVISIBLE);
        mBrowser.pageErrorListeners.run(mContext, (Browser) view, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, so no page with a certificate error is shown.
        handler.cancel();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Redirects always continue, whatever their count.
        continueMsg.sendToTarget();
    }

}
