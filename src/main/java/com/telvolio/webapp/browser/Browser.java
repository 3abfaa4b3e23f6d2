/*
 * Configures a Tencent X5 WebView subclass and lets page scripts call native features through a
 * JavaScript bridge object registered as "local_telvolio_obj". Each constructor stores the context
 * and calls initBrowser, which applies the web settings, installs the bridge and attaches a
 * BrowserClient and a BrowserChromeClient. Bridge methods check boolean resource switches and the
 * fields of the JSON they are given, then either pass the work to OverrideUrlUtils, to a
 * WebViewJavaScripteCallback set by the host, or back to the page. Results go back to the page by
 * loading "javascript:callback(...)" URLs. Work that touches the view is posted to it as a
 * Runnable rather than run directly.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.PageBeforeStartListeners;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * The page URL history in mOriginalUrl, the scroll offset in top, and the page text pushed back by
 * scripts all live on this instance, so each Browser keeps its own state.
 */
public class Browser extends WebView {

    /**
     * Last URL given to loadUrl that is not a "javascript:" call, so script injections never
     * overwrite the address of the real page.
     */
    private String mOriginalUrl;

    /**
     * Java runs the field initializers below after super returns and before this body, so
     * activityResult and the listener sets already exist when initBrowser runs.
     */
    public Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBrowser(context, attrs);
    }

    /**
     * The privateBrowsing flag is only passed to the SDK superclass; initBrowser applies the same
     * settings either way.
     */
    public Browser(Context context, AttributeSet attributeSet, int defStyleAttr,
                   boolean privateBrowsing) {
        super(context, attributeSet, defStyleAttr, privateBrowsing);
        this.context = context;
        initBrowser(context, attributeSet);
    }

    /**
     * Built during field initialization, after the superclass constructor, so getContext() already
     * returns the constructing context here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());

    /**
     * Assigned in initBrowser by casting the application context, so construction throws
     * ClassCastException if the app's Application class is not MainApplication.
     */
    public MainApplication application = null;
    /**
     * The six listener sets are created once per view and are final and public, so other classes
     * register with and fire the same instances for the view's whole life.
     */
    public final PageBeforeStartListeners pageBeforeStartListeners = new PageBeforeStartListeners();
    public final PageStartedListeners pageStartedListeners = new PageStartedListeners();
    public final PageReadyListeners pageReadyListeners = new PageReadyListeners();
    public final PageErrorListeners pageErrorListeners = new PageErrorListeners();
    public final ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();
    public final PageProgressListeners pageProgressListeners = new PageProgressListeners();
    /**
     * Still null when initBrowser passes it to the chrome client; setVideoFullView supplies the
     * real container later.
     */
    private FrameLayout mVideo_fullView;// 全屏时视频加载view

    public BrowserChromeClient browserChromeClient;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallback;
    /**
     * Static and shared by all Browser instances.
     */
    public static int FILECHOOSER_RESULTCODE = 1001;
    /**
     * Filled by the bridge's getDescription whenever page script sends text; starts empty.
     */
    public String description = "";
    /**
     * Replaced by the bridge's getCharset; an empty report resets it to "utf-8".
     */
    public String charset = "utf-8";
    /**
     * Set to true by hasQRCodeCallback and never cleared in this class.
     */
    public boolean isQRCodeJSCallbakc;//JS是否注册了扫一扫回调
    /**
     * Starts null and is not created here, so it must be assigned before script calls
     * readImageUrl, which appends to it.
     */
    public ArrayList<String> listimg;
    /**
     * Stored before the phone-state permission check, so code that handles the permission result
     * later can still find the page's callback name.
     */
    public String callbackPhoneState;
    /**
     * Stored before the location permission check for the same reason as callbackPhoneState.
     */
    public String callbackLocation;
    public Context context;
    /**
     * Latest vertical scroll position in pixels, updated on every scroll change.
     */
    public int top;

    public void setPermissionObject(Object permissionObject) {
        this.permissionObject = permissionObject;
    }

    private Object permissionObject;

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical offset is kept; the horizontal one is dropped.
        top = t;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (url == null || !url.startsWith("javascript:")) {
            mOriginalUrl = url;
        }
    }

    /**
     * 加载url，不记录为原始地址
     */
    public void loadBaseUrl(String url) {
        // Calls the superclass directly, so mOriginalUrl keeps its previous value.
        super.loadUrl(url);
    }

    /**
     * 初始化webview的属性
     */
    @SuppressWarnings("deprecation")
    public void initBrowser(Context context, AttributeSet attrs) {

        // The first call in this method, so application is already set before any later setup step
        // runs.
        application = (MainApplication) context.getApplicationContext();
        WebSettings websettings = getSettings();
        websettings.setJavaScriptEnabled(true);//是否可用javascript
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setSupportMultipleWindows(false);//不支持多窗口
        websettings.setSupportZoom(true);//设置可以支持缩放
        websettings.setBuiltInZoomControls(true);// 设置出现缩放工具
        websettings.setDisplayZoomControls(false);//隐藏原生自带的缩放比例条
        // Only above API 16, so media can start without a user tap.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            websettings.setMediaPlaybackRequiresUserGesture(false);//播放音频，多媒体需要用户手动？设置为false为可自动播放
        }
        // These interface names are removed only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // Every public @JavascriptInterface method of InJavaScriptLocalObj can then be called from
        // page script as local_telvolio_obj.method(...).
        addJavascriptInterface(new InJavaScriptLocalObj(), "local_telvolio_obj");

        // Picks the cache mode from the network state at construction time; the mode is not
        // updated when connectivity changes later.
        cacheControl(true);//控制缓存使用方式
        websettings.setAllowFileAccess(true);// 允许webview访问文件
        //开启DOM属性支持(支持文档明显模式和附加模式)，启用后，DOM存储API才可用
        websettings.setDomStorageEnabled(true);
        // The web database and the geolocation database both use the same private "database" app
        // directory.
        websettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE)
                .getPath());
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        websettings.setAppCacheMaxSize(20 * 1024 * 1024);//设置缓存大小20M
        // 地理定位
        websettings.setGeolocationDatabasePath(getContext()
                .getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setGeolocationEnabled(true);//开启地理位置支持

        websettings.setPluginState(WebSettings.PluginState.ON);

        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true); //支持viewport属性
        // Images load automatically on KitKat and newer; older versions start with automatic image
        // loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            websettings.setLoadsImagesAutomatically(true);
        } else {
            websettings.setLoadsImagesAutomatically(false);
        }
        //按配置替换user-agent中的浏览器标识
        String ua = websettings.getUserAgentString();
        // When the userAgentType resource is "1", the browser token in the default user agent is
        // replaced with one value; any other value uses a second replacement. Only the first
        // matching token string is changed.
        if (this.getResources().getString(R.string.userAgentType).equals("1")) {
            websettings.setUserAgentString(ua.replace("MQQBrowser", "MicroMessenger"));
        } else {
            websettings.setUserAgentString(ua.replace("MQQBrowser", "UCBrowser"));
        }

        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The client gets this view so it can reach the public listener sets and fields.
        setWebViewClient(new BrowserClient(this));
        // mVideo_fullView is null at this point, since no setter can run before the constructor
        // ends.
        browserChromeClient = new BrowserChromeClient(this, mVideo_fullView);
        setWebChromeClient(browserChromeClient);
    }


    /**
     * 重写返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back history, the view goes back and reports the key as handled (true), unless the
        // context is MainActivity. In that case the superclass result is returned after going
        // back. Any other key, or back with no history, goes straight to the superclass.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();// 返回前一个页面
            if (this.context instanceof MainActivity) {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 设置视频全屏ViewGroup
     */
    public void setVideoFullView(FrameLayout video_fullView) {
        // Needs browserChromeClient, which initBrowser always creates, so this is valid any time
        // after construction.
        mVideo_fullView = video_fullView;
        browserChromeClient.setVideoFullView(video_fullView);
    }

    /**
     * 清除缓存文件夹
     *
     * @param dir      目标文件夹
     * @param beforeTime 最后修改时间早于此值的文件会被删除
     * @return 删除的文件数
     */
    public static int clearCacheFolder(Context context,final File dir,
                                       final long beforeTime) {
        // Both WebView database files are deleted on every call, including each recursive call for
        // a subdirectory. A failure is only logged and the file walk still runs.
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int deletedFiles = 0;
        // A null or non-directory argument skips the walk and returns 0.
        if (dir != null && dir.isDirectory()) {
            try {
                // A null from listFiles (unreadable directory) throws NullPointerException. That
                // exception is caught below and ends the walk, and the count so far is returned.
                for (File child : dir.listFiles()) {
                    // A subdirectory is emptied first, so the age check below can then delete the
                    // directory itself. Deleting a directory that still has files returns false
                    // and is not counted.
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(context, child,
                                beforeTime);
                    }
                    // Only files strictly older than beforeTime are removed. For example, with
                    // beforeTime = 1000, files modified at 500 and 900 are deleted and one at 1000
                    // is kept, giving a result of 2.
                    if (child.lastModified() < beforeTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 控制缓存使用方式
     */
    public void cacheControl(boolean isCache) {

        WebSettings settings = getSettings();
        if (isCache) {
            // A non-zero return from Utils.isNetworkAvailable is treated as "connected".
            if (Utils.isNetworkAvailable(getContext()) != 0) {
                // 有网络时按默认方式加载
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                // 无网络时只从缓存取出
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            // 关闭缓存数据
            //不使用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // The app cache and the database API follow the isCache flag, but DOM storage is turned on
        // in both cases.
        settings.setAppCacheEnabled(isCache);
        // 启用Application Caches接口
        settings.setDatabaseEnabled(isCache);
        //启用DOM storage API功能
        settings.setDomStorageEnabled(true);
    }

    /**
     * Implemented by the host screen. The bridge passes layout, orientation, external-browser and
     * location requests through it after checking the matching resource switches.
     */
    public interface WebViewJavaScripteCallback {
        void onCreenOrientation(String orientation);

        void onAwakeOtherBrowser(String intentUrl);

        void controlNavigatorLayout(String flag);

        void controlBottomTabLayout(String flag);

        void controlLeftMenuLayout(String state);

        void getLocationResult(String callback);
    }

    /**
     * May be null. Most bridge methods check it before use, but getLocation calls it without a
     * check once permission is granted.
     */
    private WebViewJavaScripteCallback jsCallback;

    public void setJsCallback(WebViewJavaScripteCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * Instances are reached only from page script through the "local_telvolio_obj" name. Toasts
     * report missing fields or bad JSON, so the page gets no return value for errors.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void getDescription(String html) {
            description = html;
        }

        @JavascriptInterface
        public void getCharset(String html) {
            // For example, "text/html; charset=gbk" becomes "gbk". Everything after the first
            // "charset=" is kept, including any trailing text. A string without the marker is
            // stored whole.
            String charsetStr = "charset=";
            if (TextUtils.isEmpty(html)) {
                charset = "utf-8";
            } else {
                if (html.contains(charsetStr)) {
                    int len = charsetStr.length();
                    html = html.substring(html.indexOf(charsetStr) + len);
                    charset = html;
                } else {
                    charset = html;
                }
            }

        }

        /**
         * js调用分享页面内容
         *
         * @param share
         */
        @JavascriptInterface
        public void share(String share) {
            // Needs non-empty content and title. A null object from Gson, or malformed JSON, ends
            // in the catch and shows the format-error toast. Sharing mode 0 is posted to the view.
            Gson gson = new Gson();
            try {
                final ShareItem shareItem = gson.fromJson(share, ShareItem.class);
                if ((shareItem.content != null) && !(shareItem.content.equals(""))) {
                    if ((shareItem.title != null) && !(shareItem.title.equals(""))) {
                        Browser.this.post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.share(context, shareItem, 0);
                            }
                        });
                    } else {
                        Utils.showToast(context, "分享标题不能为空！");
                    }
                } else {
                    Utils.showToast(context, "分享内容不能为空！");
                }

            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }

        /**
         * js调用分享页面里的图片
         *
         * @param share
         */
        @JavascriptInterface
        public void shareImage(String share) {
            // Downloads the image with Utils.saveUrlImage on the calling thread before posting. An
            // empty result string means the save failed, and then nothing is shared. The saved
            // path replaces imageurl and mode 1 is used.
            Gson gson = new Gson();
            try {
                final ShareItem shareItem = gson.fromJson(share, ShareItem.class);
                if ((shareItem.imageurl != null) && !(shareItem.imageurl.equals(""))) {
                    String image = Utils.saveUrlImage(context, shareItem.imageurl);
                    if (!(image.equals(""))) {
                        shareItem.imageurl = image;
                        Browser.this.post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.share(context, shareItem, 1);
                            }
                        });
                    } else {
                        Utils.showToast(context, "图片地址有误，请重新尝试！");
                    }
                } else {
                    Utils.showToast(context, "分享图片不能为空！");
                }


            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }

        /**
         * js调用分享截图
         *
         * @param share
         */
        @JavascriptInterface
        public void shareCutImage(String share) {
            // No fields are checked here. Utils.saveCurrentImage captures this view, and the
            // captured image is shared with mode 2. An empty path means the capture failed.
            Gson gson = new Gson();
            try {
                final ShareItem shareItem = gson.fromJson(share, ShareItem.class);
                String image = Utils.saveCurrentImage(Browser.this, context);
                if (!(image.equals(""))) {
                    shareItem.imageurl = image;
                    Browser.this.post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.share(context, shareItem, 2);
                        }
                    });
                } else {
                    Utils.showToast(context, "获取图片失败，请重新尝试！");
                }

            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }

        /**
         * js调用支付
         *
         * @param order
         * @param pay
         */
        @JavascriptInterface
        public void payType(String order, String pay) {
            // Needs a non-empty order string, paytype and callbackMethod, checked in that order.
            // The order string goes into forwardurl before the model is handed to
            // OverrideUrlUtils.pay. That call runs directly here, not through post.
            try {
                if (order != null && !order.equals("")) {
                    Gson gson = new Gson();
                    PayModel payModel = gson.fromJson(pay, PayModel.class);
                    if (payModel.getPaytype() != null && !payModel.getPaytype().equals("")) {
                        if (payModel.getCallbackMethod() != null && !payModel.getCallbackMethod().equals("")) {
                            payModel.setForwardurl(order);
                            OverrideUrlUtils.pay(context, Browser.this, payModel);
                        } else {
                            Utils.showToast(context, "支付完成之后回调方法不能为空！");
                        }
                    } else {
                        Utils.showToast(context, "支付类型不能为空！");
                    }
                } else {
                    Utils.showToast(context, "支付所用串不能为空（具体生成方式请参考相关平台的技术文档！");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(context, "支付数据格式错误！");
            }

        }

        /**
         * js调用第三方登录
         *
         * @param loginStr
         */
        @JavascriptInterface
        public void login(String loginStr) {

            // Needs a platform, plus at least one of forwardurl or callbackMethod, so the login
            // result has somewhere to go.
            Gson gson = new Gson();
            try {
                final LoginItem loginItem = gson.fromJson(loginStr, LoginItem.class);
                if (!((loginItem.platform == null) || loginItem.platform.equals(""))) {
                    //需要跳转或者需要回调，才进入
                    if ((loginItem.forwardurl != null && !loginItem.forwardurl.equals("")) || (loginItem.callbackMethod != null && !loginItem.callbackMethod.equals(""))) {
                        Browser.this.post(new Runnable() {
                            @Override
                            public void run() {
                                OverrideUrlUtils.login(context, Browser.this, loginItem);
                            }
                        });
                    } else {
                        Utils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                    }
                } else {
                    Utils.showToast(context, "登录平台不能为空！");
                }

            } catch (Exception e) {
                Utils.showToast(context, "登录数据格式错误！");
            }
        }

        /**
         * js调用扫描二维码功能
         *
         * @param type
         */
        @JavascriptInterface
        public void qrcoderWithCallback(String type) {
            // Writes the static fields in Constants, so the setting applies across the whole app.
            // An empty type keeps the earlier controlQRCodeResult and only resets QRCODE_TYPE to
            // 0.
            Constants.QRCODE_TYPE = 0;
            if (!TextUtils.isEmpty(type)) {
                Constants.controlQRCodeResult = type;
            }
            OverrideUrlUtils.qrcoderWithCallback(context);
        }

        /**
         * js调用删除缓存
         */
        @JavascriptInterface
        public void cleanCache() {
            // Passes this view so OverrideUrlUtils can clear its cache.
            OverrideUrlUtils.cleanCache(context, Browser.this);
        }

        /**
         * js读取下载文件开关
         */
        @JavascriptInterface
        public void openDownLoadFile() {
            try {
                int downloadFileId = ResourcesUtil.getBooleanId(context, "download_file");
                if (downloadFileId > 0) {
                    context.getResources().getBoolean(downloadFileId);
                }
            } catch (Resources.NotFoundException e) {
                Utils.showToast(context, "未找到下载文件！");
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void downloadFile(String url) {
        }

        /**
         * JS通知已注册扫一扫回调
         */
        @JavascriptInterface
        public void hasQRCodeCallback() {
            // Lets other code see that the page registered a scan callback. The flag stays set for
            // this view's lifetime.
            isQRCodeJSCallbakc = true;

            if (isQRCodeJSCallbakc) {
            }
        }

        /**
         * js获取内部版本号
         */
        @JavascriptInterface
        public String getBuild() {
            // Returns the inside_version_code string resource synchronously to the calling script.
            return context.getResources().getString(R.string.inside_version_code);
        }

        /**
         * JS控制设置屏幕横竖屏
         *
         * @param orientation
         */
        @JavascriptInterface
        public void setScreenOrientation(String orientation) {
            // When the is_js_screen switch is off, a toast is shown. When it is on, an empty
            // orientation or a missing jsCallback is ignored silently.
            if (context.getResources().getBoolean(R.bool.is_js_screen)) {
                if (!TextUtils.isEmpty(orientation) && jsCallback != null) {
                    jsCallback.onCreenOrientation(orientation);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * JS控制唤醒其他浏览器
         */
        @JavascriptInterface
        public void awakeOtherWebview(String intentUrl) {
            // The intentUrl is forwarded unchecked, even when empty. Only the is_browser switch
            // gates this call.
            if (context.getResources().getBoolean(R.bool.is_browser)) {
                if (jsCallback != null) {
                    jsCallback.onAwakeOtherBrowser(intentUrl);
                }

            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * JS控制导航栏的显示和隐藏
         *
         * @param flag
         */
        @JavascriptInterface
        public void controlNavigatorLayout(String flag) {
            // Both is_nav and is_js_navigator must be true; otherwise the "not enabled" toast is
            // shown.
            if (context.getResources().getBoolean(R.bool.is_nav) &&
                    context.getResources().getBoolean(R.bool.is_js_navigator)) {
                if (jsCallback != null) {
                    jsCallback.controlNavigatorLayout(flag);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * JS控制底部Tab栏
         *
         * @param flag
         */
        @JavascriptInterface
        public void controlBottomTabLayout(String flag) {
            // Only is_js_BottomTab gates this call. A missing jsCallback drops the request without
            // a toast.
            if (context.getResources().getBoolean(R.bool.is_js_BottomTab)) {
                if (jsCallback != null) {
                    jsCallback.controlBottomTabLayout(flag);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * JS控制左侧菜单
         *
         * @param state
         */
        @JavascriptInterface
        public void controlLeftMenuLayout(String state) {
            // Needs both the is_left_menu and is_js_LeftMenu switches.
            if (context.getResources().getBoolean(R.bool.is_left_menu) &&
                    context.getResources().getBoolean(R.bool.is_js_LeftMenu)) {
                if (jsCallback != null) {
                    jsCallback.controlLeftMenuLayout(state);
                }

            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 复制url
         */
        @JavascriptInterface
        public void clipboardManager() {
            // getUrl is read inside the posted Runnable, so the view is queried on its own thread.
            Browser.this.post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(getContext(), getUrl());
                }
            });
        }

        @JavascriptInterface
        public void copyText(String text) {
            // Copies the given text directly, without posting to the view.
            Utils.clipboardManager(getContext(), text);
        }

        /**
         * js调用获取手机设备号
         *
         * @param callback
         */
        @JavascriptInterface
        public void getDeviceIndentify(final String callback) {
            // The "permisson_phone_state" preference records that the permission was already
            // requested once. If it was requested before and no rationale should be shown, the app
            // offers its settings page in a dialog. Otherwise it marks the first request and asks
            // the system. The context must be the MainActivity for these casts.
            if (!context.getResources().getBoolean(R.bool.is_imei)) {
                Utils.showToast(context, "您没有开通此功能哦");
            } else {
                callbackPhoneState = callback;
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    final String PHONE_STATE = "permisson_phone_state";
                    String permissonPhoneState = (String) SPUtils.get(context, PHONE_STATE, "");
                    if (!TextUtils.isEmpty(permissonPhoneState) &&
                            !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_PHONE_STATE))) {
                        new AlertDialog.Builder(context)
                                .setMessage("需要您开启电话权限!")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                        intent.setData(uri);
                                        ((MainActivity) context).startActivityForResult(intent, Constants.permission_phone_state);
                                    }
                                }).create().show();
                    } else {
                        if (TextUtils.isEmpty(permissonPhoneState)) {
                            SPUtils.put(context, PHONE_STATE, "1");
                        }
                        ActivityCompat.requestPermissions(((MainActivity) context),
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                Constants.permission_phone_state_request);
                    }
                } else {
                    // Once permission is granted, the IMEI goes to the page's callback. For
                    // example, callback "onId" and IMEI "123" load "javascript:onId('123')". That
                    // load leaves mOriginalUrl unchanged.
                    final String imei = Utils.getIMEI(context);
                    Browser.this.post(new Runnable() {
                        @Override
                        public void run() {
                            String url = "javascript:" + callback + "('" + imei + "')";
                            Browser.this.loadUrl(url);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void registerPush(String token) {
            // The token becomes the JPush alias. The result is only logged, and nothing is
            // reported back to the page.
            if (!TextUtils.isEmpty(token)) {
                try {
                    JPushInterface.setAlias(context, token, new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                            Log.d("browser", "gotResult: " + responseCode + "-----" + alias + "----");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @JavascriptInterface
        public void registerPushTag(String jsonTags) {
            // Reads the switch from the view's resources, while the other bridge methods use the
            // context's resources.
            if (!getResources().getBoolean(R.bool.is_tag_push)) {
                Utils.showToast(context, "您没有开通此功能！");
            } else {
                Gson gson = new Gson();
                TagPushModel tagPushModel;
                try {
                    tagPushModel = gson.fromJson(jsonTags, TagPushModel.class);
                    // A null or empty tag list is rejected first, then a missing callbackMethod;
                    // only then is the model passed on.
                    if ((tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0)) {
                        Utils.showToast(context, "至少添加一个Tag");
                    } else if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                        Utils.showToast(context, "请添加回调方法");
                    } else {
                        OverrideUrlUtils.setTag(context, Browser.this, tagPushModel);
                    }
                } catch (Exception e) {
                    Utils.showToast(context, "数据格式错误");
                }
            }
        }

        @JavascriptInterface
        public void getLocation(final String callback) {
            // Unlike the other bridge methods, a disabled is_location switch does nothing, with no
            // toast.
            if (context.getResources().getBoolean(R.bool.is_location)) {
                callbackLocation = callback;
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The flow matches getDeviceIndentify, but uses its own preference key and
                    // request codes for fine location.
                    final String PERMISSION_KEY = "permission_location_ley";
                    String permissionLocation = (String) SPUtils.get(context, PERMISSION_KEY, "");
                    if (!TextUtils.isEmpty(permissionLocation) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        new AlertDialog.Builder(context)
                                .setMessage("需要您开启定位权限!")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                        intent.setData(uri);
                                        ((MainActivity) context).startActivityForResult(intent, Constants.permission_location);
                                    }
                                }).create().show();
                    } else {
                        if (TextUtils.isEmpty(permissionLocation)) {
                            SPUtils.put(context, PERMISSION_KEY, "1");
                        }
                        ActivityCompat.requestPermissions(((MainActivity) context),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                Constants.permission_location_request);
                    }
                } else {
                    // Assumes jsCallback was set; the host is what sends the actual location to
                    // the page.
                    jsCallback.getLocationResult(callback);
                }
            }
        }

        @JavascriptInterface
        public void scrollTopOffset(String top) {
            // Only logs the value; the top field is updated from scroll events instead.
            L.d("js -----------  " + top + " -----------");
        }

        @JavascriptInterface
        public void readImageUrl(String img) {
            // Strings are appended in call order, and duplicates are kept.
            listimg.add(img);
        }
    }


    /**
     * Kept as fields so the ACTION_DOWN position is still available at ACTION_UP, even if the
     * listener is replaced between the two events.
     */
    private int startX;
    private int startY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //是否可以滑动
        if (context.getResources().getString(R.string.is_swipe).equals("1")) {
            setOnTouchListener(new OnTouchListener() {//添加触摸监听

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A swipe counts only if the horizontal distance is greater than the vertical
                    // one. For example, down at (100,200) and up at (300,250) gives 200 > 50, so
                    // the view goes back if it can; a right-to-left swipe goes forward.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            int endX = (int) event.getX();
                            int endY = (int) event.getY();
                            if (endX > startX && canGoBack() && (endX - startX) > (Math.abs(startY - endY))) {
                                //从左向右滑动，后退
                                goBack();
                            } else if (endX < startX && canGoForward()
                                    && (startX - endX) > (Math.abs(startY - endY))) {
                                //从右向左滑动，前进
                                goForward();
                            }

                            break;

                    }

                    // Returning false leaves the event unconsumed, so the WebView still scrolls
                    // and handles taps as usual.
                    return false;
                }
            });
        }
        // Called whether or not swipe is enabled, so normal touch dispatch always continues.
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
