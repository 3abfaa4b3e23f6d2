package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kiujimw.R;
import com.telvolio.paymentlibrary.alipay.ALPay;
import com.telvolio.paymentlibrary.wx.WXPay;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.AudioEventMode;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.service.AudioPlayService;
import com.momo.zxing.activity.CaptureActivity;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;



public class OverrideUrlUtils {
    /**
     * The cache-clearing dialog now on screen, shared between cleanCache(Context, WebView) and the
     * Handler that dismisses it.
     */
    private static ClearCacheDialog dialog;
    private static ProgressDialog progressDialog;


    public static boolean share(Context mContext, Browser view, String url) {
        boolean share = true;
        if (url.contains("http://local/share?")) {
            Map<String, String> params = URLStringUtils.paramToMap(url);
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // The catch sits outside the loop, so an unsupported charset leaves this value
                    // and all later ones still encoded, and sharing goes ahead with them.
                    param.setValue(URLDecoder.decode(param.getValue(), view.charset));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // An empty parameter map opens no share panel, yet the URL still counts as handled.
            if (params != null && !params.isEmpty()) {
                String title = params.get("title");
                String content = params.get("content");
                String imageurl = params.get("imageurl");
                String targetUrl = params.get("targetUrl");
                ShareItem shareItem = new ShareItem(title, content, imageurl, targetUrl);
                share(mContext, shareItem, 0);
            }
        } else {
            share = false;
        }
        return share;
    }

    /**
     * Returns true on every path, including when sharing is disabled or offline, so a caller never
     * falls back to loading the URL. It registers each platform whose keys are configured in
     * resources, sets the content and opens the panel.
     */
    public static boolean share(final Context mContext, final ShareItem shareItem, int flag) {
        boolean isShare = mContext.getResources().getBoolean(R.bool.is_share);
        if (!isShare) {
            Utils.showToast(mContext, "你没有开通分享功能哦!");
            return true;
        }
        // A value of 0 from isNetworkAvailable is treated as having no connection.
        int network = Utils.isNetworkAvailable(mContext);
        if (network == 0) {
            Utils.showToast(mContext, "请链接网络！");
            return true;
        }
        String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
        String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
        String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
        String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
        String SINA_APP_KEY = mContext.getResources().getString(R.string.SINA_APP_KEY);

        ShareManage shareManage = ShareManage.getInstance(mContext);
        boolean hasQQ = false;
        boolean hasWEI_XIN = false;
        boolean hasSina = false;
        // QQ needs both the id and the secret, and one pair enables both the QQ and QZone targets.
        if (!TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(QQ_AppSecret)) {
            shareManage.addQQQZonePlatform(QQ_APP_ID, QQ_AppSecret).addQQPlatform(QQ_APP_ID, QQ_AppSecret);
            hasQQ = true;
        }
        if (!TextUtils.isEmpty(WX_APP_ID) && !TextUtils.isEmpty(WX_AppSecret)) {
            shareManage.addWXPlatform(WX_APP_ID, WX_AppSecret);
            hasWEI_XIN = true;
        }

        if (!TextUtils.isEmpty(SINA_APP_KEY)) {
            shareManage.addSinaPlatform(SINA_APP_KEY);
            hasSina = true;
        }
        shareManage.setShareContent(
                shareItem.title,
                shareItem.content, shareItem.imageurl, shareItem.targetUrl,flag);
        // Slot positions are fixed. An unconfigured platform is passed as null in its slot rather
        // than dropped, while the browser and copy targets are always offered.
        shareManage.show(
                hasWEI_XIN ? SHARE_MEDIA.WEIXIN : null,
                hasWEI_XIN ? SHARE_MEDIA.WEIXIN_CIRCLE : null,
                hasQQ ? SHARE_MEDIA.QQ : null,
                hasQQ ? SHARE_MEDIA.QZONE : null,
                hasSina ? SHARE_MEDIA.SINA : null,
                SHARE_MEDIA.BROWSER, SHARE_MEDIA.COPY);
        return true;
    }


    /**
     * Parses the query by hand: it takes the text after the prefix's length and splits it on '&'.
     * platform keeps the text between the first and second '=' and is upper-cased. forwardurl and
     * callbackMethod keep everything after their key, including any '=', with single quotes
     * removed. For example, "...login?platform=qq&callbackMethod='onLogin'" gives platform "QQ"
     * and callback "onLogin". A matching URL returns true even when its parameters are empty and
     * no login starts.
     */
    public static boolean login(final Context mContext, final WebView view,String url) {
        boolean result = true;
        final String loginStr = "http://local/login?";
        if (url.contains(loginStr)) {
            String parameter = url.substring(loginStr.length());
            String platformStr = "", forwardurl = "", callbackMethod = "";
            if (!TextUtils.isEmpty(parameter)) {
                String[] params = parameter.split("&");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].startsWith("platform=")) {
                        platformStr = params[i].split("=")[1].toUpperCase();
                    } else if (params[i].contains("forwardurl=")) {
                        forwardurl = params[i].substring("forwardurl=".length()).replace("'", "");
                    } else if (params[i].contains("callbackMethod=")) {
                        callbackMethod = params[i].substring("callbackMethod=".length()).replace("'", "");
                    }
                }
                final LoginItem loginItem = new LoginItem(platformStr, forwardurl, callbackMethod);
                login(mContext, view,loginItem);
            }
        } else {
            result = false;
        }
        return result;
    }
    /**
     * Picks credentials by platform and registers that platform with LoginManage, then starts the
     * login. Missing credentials show a toast and return false, the only false results. A null
     * from the add call ends without logging in but still returns true. On success a forwardurl
     * takes priority over a callbackMethod, and if neither is set nothing happens.
     */
    public static boolean login(final Context mContext, final WebView view, final LoginItem loginItem) {

        boolean isLogin = mContext.getResources().getBoolean(R.bool.is_login);
        if (!isLogin) {
            Utils.showToast(mContext, "你没有开通联合登陆功能哦!");
            return true;
        }
        String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
        String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
        String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
        String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
        String SINA_APP_KEY = mContext.getResources().getString(R.string.SINA_APP_KEY);
        if (loginItem.platform.equalsIgnoreCase("QQ")) {
            if (QQ_APP_ID.isEmpty() || QQ_AppSecret.isEmpty()) {
                Utils.showToast(mContext, "请检查QQ_APP_ID或者QQ_AppSecret是否配置正确");
                return false;
            }
            LoginManage loginManage = LoginManage.getInstance(mContext).addQQPlatform(QQ_APP_ID, QQ_AppSecret);
            if (loginManage == null) {
                return true;
            }
        } else if (loginItem.platform.equalsIgnoreCase("WEIXIN")) {
            if (WX_APP_ID.isEmpty() || WX_AppSecret.isEmpty()) {
                Utils.showToast(mContext, "请检查WX_APP_ID或者WX_AppSecret是否配置正确");
                return false;
            }
            LoginManage loginManage = LoginManage.getInstance(mContext).addWXPlatform(WX_APP_ID, WX_AppSecret);
            if (loginManage == null) {
                return true;
            }
        } else {
            if (SINA_APP_KEY.isEmpty()) {
                Utils.showToast(mContext, "请检查SINA_APP_KEY是否配置正确");
                return false;
            }
            LoginManage loginManage = LoginManage.getInstance(mContext).addSinaPlatform(SINA_APP_KEY);
            if (loginManage == null) {
                return true;
            }
        }
        // The same LoginManage instance that had the platform added is asked to log in, so
        // registration must come before this call.
        LoginManage.getInstance(mContext).login(loginItem.getPlatform(), new LoginManage.onLoginListener() {
            @Override
            public void loginSuccess(int status, SHARE_MEDIA platform,
                                     String uid, Map<String, Object> info) {
                try {
                    String path = loginItem.forwardurl;
                    if (loginItem.forwardurl != null && !TextUtils.isEmpty(loginItem.forwardurl)) {
                        StringBuilder url = new StringBuilder(path);
                        if (!path.contains("?")) {
                            url.append("?");
                        } else {
                            if (path.trim().charAt(path.trim().length() - 1) != '&') {
                                url.append("&");
                            }
                        }
                        url.append("platform").append("=").append(platform.toString()).append("&");
                        url.append("openid").append("=").append(uid).append("&");
                        for (Map.Entry<String, Object> entry : info.entrySet()) {
                            url.append(entry.getKey()).append("=");
                            url.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
                        }
                        view.loadUrl(url.toString());
                    } else if (loginItem.callbackMethod != null && !TextUtils.isEmpty(loginItem.callbackMethod)) {
                        info.put("platform", platform.toString());
                        info.put("openid", uid.toString());
                        Gson gson = new Gson();
                        final String result = gson.toJson(info);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl("javascript:" + loginItem.callbackMethod + "('" + result + "')");
                            }
                        });
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void loginError(String errorMsg) {
                // Errors only show a toast, and the page is not called back.
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });


        return true;
    }

    /**
     * Splits from the end: first on "&callbackMethod=", then the rest on "&forwardurl=", then on
     * "paytype=". The URL must therefore keep the order paytype, forwardurl, callbackMethod. For
     * example, "paytype=ALIPAY&forwardurl=X&callbackMethod=onPay" gives ALIPAY, X and onPay, and X
     * is then Base64-decoded by Utils.getFromBASE64. A non-matching URL returns false. A matching
     * one returns the result of pay(Context, WebView, PayModel), which is true on every path.
     */
    public static boolean pay(Context context, WebView view, String url) {
        boolean pay = false;
        PayModel payModel = new PayModel("", "", "");
        final String paystr = "http://local/pay?";
        if (url.contains(paystr)) {
            String parameter = url.substring(paystr.length());
            String paytype = "", forwardurl = "", callbackMethod = "";
            if (!TextUtils.isEmpty(parameter)) {
                String[] call = parameter.split("&callbackMethod=");
                if (call.length > 1) {
                    callbackMethod = call[1];
                }
                String[] forward = call[0].split("&forwardurl=");
                if (forward.length > 1) {
                    forwardurl = forward[1];
                }
                String[] types = forward[0].split("paytype=");
                if (types.length > 1) {
                    paytype = types[1];

                }
                // With an empty query the model keeps its empty fields, so no payment type matches
                // later.
                payModel = new PayModel(paytype, Utils.getFromBASE64(forwardurl), callbackMethod);
            }
            pay = pay(context, view, payModel);
        }
        return pay;
    }

    /**
     * Returns true on every path. Only WEIXIN and ALIPAY with a non-empty forwardurl start a
     * payment, and other types are ignored silently. Before starting, it stores the callback name
     * in the static MainActivity.jsCallbackMethod, so the name stays set there after this method
     * returns.
     */
    public static boolean pay(Context context, WebView view, PayModel payModel) {
        boolean ispay = context.getResources().getBoolean(R.bool.is_pay);
        if (!ispay) {
            Utils.showToast(context, "你没有开通支付功能哦!");
        } else {
            int network = Utils.isNetworkAvailable(context);
            if (network == 0) {
                Utils.showToast(context, "请链接网络！");
            } else {
                if (payModel.getPaytype().equalsIgnoreCase("WEIXIN")) {
                    if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                        // Reads the wx_app_id resource, a different key from the WX_APP_ID used by
                        // share and login.
                        String appid = context.getResources().getString(R.string.wx_app_id);
                        WXPay wxPay = new WXPay();
                        try {
                            MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                            wxPay.pay(context, appid, payModel.getForwardurl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(context, "支付数据格式错误！");
                        }
                    }
                } else if (payModel.getPaytype().equalsIgnoreCase("ALIPAY")) {
                    if (!TextUtils.isEmpty(payModel.getForwardurl())) {

                        MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                        ALPay alPay = new ALPay();
                        alPay.pay(context, payModel.getForwardurl());
                    }
                }
            }
        }
        return true;
    }

    private static void result(final String msg, final WebView view, final PayModel payModel) {
        if (payModel.getCallbackMethod() != null && !TextUtils.isEmpty(payModel.getCallbackMethod())) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + payModel.getCallbackMethod() + "('" + msg + "')";
                    view.loadUrl(url);

                }
            });
        }
    }

    /**
     * Matches a URL containing "tel:" anywhere. Utils.getUserPermission is called with request
     * code 104 for CALL_PHONE. Only when it returns false is the dialer opened with ACTION_DIAL,
     * which fills in the number without placing the call, and true returned. When it returns true,
     * the method returns false and leaves the URL to the caller.
     */
    public static boolean tel(final Context mContext, String url) {
        boolean b = true;
        if (!url.contains("tel:")) {
            b = false;
        } else {
            boolean permission = Utils.getUserPermission(mContext, 104, "android.permission.CALL_PHONE", "电话");
            if (!permission) {
                Uri uriTel = Uri.parse(url);
                Intent intentTel = new Intent(Intent.ACTION_DIAL, uriTel);
                mContext.startActivity(intentTel);
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * Returns true for a matching URL even when the feature is disabled and only a toast is shown.
     */
    public static boolean cleanCache(final Context mContext, String url, final WebView view) {
        boolean cleanCache = false;
        final String CLEAN_CACHE = "http://local/cleanCache?";
        if (url.contains(CLEAN_CACHE)) {
            cleanCache(mContext, view);
            cleanCache = true;
        }
        return cleanCache;
    }

    /**
     * Posts the work onto the view's thread. It shows the dialog, clears the WebView cache
     * including disk files, and clears the app cache directory through Browser.clearCacheFolder
     * with the current time. It then queues a message that dismisses the dialog after 1000 ms.
     */
    public static void cleanCache(final Context mContext, final WebView view) {
        boolean ifClearCache = mContext.getResources().getBoolean(R.bool.is_clear_cache);
        if (!ifClearCache) {
            Utils.showToast(mContext, "您没有开通此功能哦");
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing is kept, so repeated requests don't stack
                // dialogs, and each queued message dismisses the current one.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new ClearCacheDialog(mContext);
                    dialog.show();
                }
                view.clearCache(true);
                Browser.clearCacheFolder(mContext, mContext.getCacheDir(), System.currentTimeMillis());
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class.
     * dialog is set before any message is sent, so it is non-null when the message arrives.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
        }
    };

    /**
     * Any URL starting with the prefix is consumed and returns true, even when the scan waits on
     * the camera permission.
     */
    public static boolean qrcoder(Context context, String url) {
        String pattern = "http://local/qrcoder?";
        if (!TextUtils.isEmpty(url) && url.startsWith(pattern)) {
            qrcoderWithCallback(context);
            return true;
        }
        return false;
    }


    /**
     * Starts the scanner without a result callback, and returns true whether or not the feature is
     * on.
     */
    public static boolean qrcoder(Context context) {
        boolean isRQCode = context.getResources().getBoolean(R.bool.is_qcode);
        if (isRQCode) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        } else {
            Utils.showToast(context, "您没有开通扫一扫功能哦!");
        }
        return true;
    }

    /**
     * Without camera permission, the "permission_camera_key" preference records that a request was
     * made before. If a request was made and no rationale should be shown, the user is sent to the
     * app settings screen. Otherwise the key is set and the permission requested. Both branches
     * return false. For example, the first tap stores "1" and asks, and after a permanent denial
     * the settings dialog appears. With permission, is_qcode and js_callback are looked up by
     * name, where an id of 0 or less means missing, and the scanner is started for a result with
     * the callback name. Both branches return true. The context must be an Activity, and a
     * MainActivity in the permission branches.
     */
    public static boolean qrcoderWithCallback(final Context context) {

        boolean iswithCallback = false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String permission_camera_key = (String) SPUtils.get(context, "permission_camera_key", "");
            if (!TextUtils.isEmpty(permission_camera_key)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(context).setMessage("需要您开启相机权限!").setNegativeButton("取消", null).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        ((MainActivity) context).startActivityForResult(intent, Constants.permission_camera);
                    }
                }).create().show();
            } else {
                if (TextUtils.isEmpty(permission_camera_key)) {
                    SPUtils.put(context, "permission_camera_key", "1");
                }
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.CAMERA}, Constants.permission_camera_request);
            }
        } else {
            int is_qcode = ResourcesUtil.getBooleanId(context, "is_qcode");
            int js_callback = ResourcesUtil.getStringId(context, "js_callback");
            if (is_qcode > 0 && context.getResources().getBoolean(is_qcode) && js_callback > 0) {
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("callback", context.getString(js_callback));
                ((Activity) context).startActivityForResult(intent, Constants.QRCODE_REQUEST_CODE);
                iswithCallback = true;
            } else {
                Utils.showToast(context, "您没有开通扫一扫功能哦!");
                iswithCallback = true;
            }

        }
        return iswithCallback;
    }

    /**
     * Only URLs starting with "sms:" are handled. The scheme is swapped for "smsto:" and passed to
     * ACTION_SENDTO, so "sms:123" becomes "smsto:123".
     */
    public static boolean sms(Context mContext, String url) {
        boolean b = true;
        if (!url.startsWith("sms:")) {
            b = false;
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                    .parse("smsto:" + url.substring("sms:".length())));
            mContext.startActivity(intent);
        }
        return b;
    }

    /**
     * Any URL containing "local/openDownLoadFile" is reported as handled. It is opened with
     * ACTION_VIEW only when the download_file resource is missing or false, and when that flag is
     * true this method does nothing with it.
     */
    public static boolean openDownLoadManageActivity(final Context context, String url, WebView view) {
        boolean b = true;
        final String openDownLoadFile = "local/openDownLoadFile";
        if (!url.contains(openDownLoadFile)) {
            b = false;
        } else {
            int download_file = ResourcesUtil.getBooleanId(context, "download_file");
            if (download_file <= 0 || !context.getResources().getBoolean(download_file)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }
        return b;
    }

    /**
     * Needs the prefix, a non-empty parameter map, is_music on and an is_system resource. In
     * custom mode it also needs a non-empty customer_ringtones array. For operator "1" the
     * musicName must be in that array and have a raw resource. Each failed check returns true
     * after an optional toast. A non-empty operator that fails the digit pattern, such as "12",
     * leaves the result false. A missing or empty operator returns true.
     */
    public static boolean playAudio(Context context, String url) {

        boolean audioResult = false;
        String pattern = "http://local/audio?";
        if (!TextUtils.isEmpty(url) && url.startsWith(pattern)) {

            Map<String, String> params = URLStringUtils.paramToMap(url);
            if (params == null || params.isEmpty()) {
                return true;
            }
            boolean isLooping = false;
            boolean isSystemRingtone = false;
            ArrayList<String> musicNames = null;
            int isMusic = ResourcesUtil.getBooleanId(context, "is_music");
            if (isMusic > 0 && context.getResources().getBoolean(isMusic)) {
                int isSystem = ResourcesUtil.getBooleanId(context, "is_system");
                if (isSystem <= 0) {
                    return true;
                }
                if (context.getResources().getBoolean(isSystem)) {
                    isSystemRingtone = true;
                }

                if (!context.getResources().getBoolean(isSystem)) {

                    int customerRingtonesId = ResourcesUtil.getArrayStringId(context, "customer_ringtones");
                    if (customerRingtonesId <= 0) {
                        return true;
                    }
                    String[] rawNames = context.getResources().getStringArray(customerRingtonesId);
                    if (rawNames == null || rawNames.length < 1) {
                        return true;
                    }

                    musicNames = new ArrayList<String>(Arrays.asList(rawNames));
                    // The existence check runs only for operator "1". Other operators go straight
                    // to the event bus.
                    if ("1".equals(params.get("operator"))) {
                        if (!musicNames.contains(params.get("musicName")) || ResourcesUtil.getRawId(context, params.get("musicName")) <= 0) {
                            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }

                }
            } else {
                Toast.makeText(context, "未开通音乐播放功能哦!", Toast.LENGTH_SHORT).show();
                return true;
            }


            if (params != null) {
                if (params.containsKey("operator")) {
                    String paramsStr = params.get("operator");
                    if (!TextUtils.isEmpty(paramsStr)) {
                        if (Pattern.matches("\\d", paramsStr) || Pattern.matches("[1|2|3]", paramsStr)) {
                            if ("1".equals(paramsStr)) {
                                // Operator "1" starts the service only when it is not already
                                // running. Otherwise, as with every other operator, an
                                // AudioEventMode carrying the operator string is posted.
                                if (!Utils.isMyServiceRunning(context, AudioPlayService.class)) {
                                    Intent audioIntent = new Intent(context, AudioPlayService.class);

                                    audioIntent.putExtra("isSystem", isSystemRingtone);
                                    // The isLooping extra is put only when the parameter is
                                    // exactly "true".
                                    if (params.containsKey("isLooping")) {
                                        if ("true".equals(params.get("isLooping"))) {
                                            isLooping = true;
                                            audioIntent.putExtra("isLooping", isLooping);
                                        }
                                    }
                                    // In custom-ringtone mode the service gets both the chosen raw
                                    // name and the whole configured list.
                                    if (!isSystemRingtone) {
                                        String name = params.get("musicName");
                                        audioIntent.putExtra("rawName", name);
                                        audioIntent.putExtra("musicNames", musicNames);
                                    }
                                    context.startService(audioIntent);
                                } else {
                                    EventBus.getDefault().post(new AudioEventMode(paramsStr));
                                }
                            } else {
                                EventBus.getDefault().post(new AudioEventMode(paramsStr));
                            }
                            audioResult = true;
                        }
                    } else {
                        audioResult = true;
                    }
                } else {
                    audioResult = true;
                }

            }
        } else {
            audioResult = false;
        }

        return audioResult;

    }

    /**
     * Copies the model's tags into a HashSet, which merges duplicates, and hands them to JPush.
     * The callback reports "0" to the page when responseCode is 0 and "1" for any other code.
     */
    public static void setTag(final Context context, final WebView view, final TagPushModel model) {

        Set<String> tag = new HashSet<String>();
        for (String tagstr : model.getTag()) {
            tag.add(tagstr);
        }

        JPushInterface.setTags(context, tag, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode == 0) {
                    setTagResult(view, model.getCallbackMethod(), "0");
                } else {
                    setTagResult(view, model.getCallbackMethod(), "1");
                }
            }
        });
    }

    /**
     * Posts the call onto the view so it runs on the view's thread, whatever thread JPush calls
     * back on. msg is inserted between single quotes as the function's one argument.
     */
    private static void setTagResult(final WebView view, final String callback, final String msg) {
        view.post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:" + callback + "('" + msg + "')";
                view.loadUrl(url);

            }
        });
    }

}
