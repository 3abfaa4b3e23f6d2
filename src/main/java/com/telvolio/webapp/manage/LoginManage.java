/*
 * Singleton front end for third-party login on three platforms, QQ, WEIXIN and SINA, each wired in
 * by its add method before login is called. login dispatches by platform: QQ runs through Tencent
 * SDK callbacks, WEIXIN sends an auth request and waits for the code as a String on EventBus, and
 * SINA authorizes through the shared SsoHandler. WEIXIN and SINA then query ApiManager on static
 * Retrofit clients and report to the listener kept in mListener, as a map with nickname, sex,
 * head_imgurl, city and platform-specific tokens or ids. Many failures reach loginError; the SINA
 * path only shows toasts, and JSON errors are only printed.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.TokenBean;
import com.telvolio.webapp.modes.User;
import com.telvolio.webapp.modes.UserInfoBean;
import com.telvolio.webapp.utils.RetrofitManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginManage {
    private onLoginListener mListener;
    private final Context mContext;
    private String WX_APP_ID;
    private String WX_APP_SECRET;
    private static final String TAG = "qqlogindemo";
    private IWXAPI mIWXAPI;
    private static Retrofit weixinRetrofit;
    private Tencent mTencent;
    private AuthInfo mAuthInfo;
    private String SINA_APP_KEY;
    private String qqUid = "";

    private static LoginManage mInstance = null;
    private static Retrofit weiboRetrofit;
    public static SsoHandler mSsoHandler;

    public static LoginManage getInstance(Context context){
        // Reuses the instance only for the identical Context object; any other context creates a
        // new, empty instance and rebuilds both static Retrofit clients, so platforms must be
        // added again afterwards.
        if (mInstance == null || mInstance.mContext != context) {
            mInstance = new LoginManage(context);
            // Borrowing the shared client's callback executor makes these two clients deliver
            // their callbacks on that same executor.
            Executor mainThread = RetrofitManager.getInstance().getRetrofit().callbackExecutor();
            weixinRetrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_weixin_sns))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread)
                    .build();
            weiboRetrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_weibo_users))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread)
                    .build();
        }

        return mInstance;
    }

    public LoginManage(Context context) {
        mContext = context;
    }

    public LoginManage addQQPlatform(String QQ_APP_ID, String QQ_AppSecret) {
        // Returns null when either argument is empty, and otherwise mInstance rather than this,
        // which differ when the object was built with the public constructor.
        if (QQ_APP_ID.equals("") || QQ_AppSecret.equals("")) return null;
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
        return mInstance;
    }

    public LoginManage addWXPlatform(String WX_APP_ID, String WX_APP_SECRET) {
        // The credentials are stored before the empty check, so onEventMainThread still reads them
        // even when null is returned.
        this.WX_APP_ID = WX_APP_ID;
        this.WX_APP_SECRET = WX_APP_SECRET;
        if (WX_APP_ID.equals("") || WX_APP_SECRET.equals("")) return null;
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
        return mInstance;
    }

    public LoginManage addSinaPlatform(String SINA_APP_KEY){
        this.SINA_APP_KEY = SINA_APP_KEY;
        String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        // 应用程序申请的高级权限
        String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write";
        if (SINA_APP_KEY.equals("")) return null;
        mAuthInfo = new AuthInfo(mContext, SINA_APP_KEY, REDIRECT_URL, SCOPE);
        // mContext must be an Activity for this cast; mSsoHandler is static, so the last instance
        // to add SINA owns it.
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);

        return mInstance;
    }

    public void login(final SHARE_MEDIA platform, onLoginListener onLoginListener) {
        // Kept for the asynchronous WEIXIN and SINA callbacks; the QQ path uses the argument
        // directly.
        mListener = onLoginListener;
        switch (platform) {
            case QQ:
                Toast.makeText(mContext, "qq登录...", Toast.LENGTH_SHORT).show();
                qqLogin(onLoginListener);
                break;
            case WEIXIN:
                // Requires addWXPlatform to have run with non-empty values, otherwise mIWXAPI is
                // null.
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(mContext, "您尚未安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registering lets onEventMainThread receive the authorization code, which must
                // arrive as a String event.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                Toast.makeText(mContext, "微信登录...", Toast.LENGTH_SHORT).show();
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                mIWXAPI.sendReq(req);
                break;
            case SINA:
                Toast.makeText(mContext, "微博登录...", Toast.LENGTH_SHORT).show();
                mSsoHandler.authorize( new AuthListener());
                break;
        }


    }

    private void qqLogin(final onLoginListener onLoginListener) {

        // mContext must be an Activity; ret 0 in the JSON result means success, and any other
        // value reports an authorization failure.
        mTencent.login((Activity) mContext, "all", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject obj = new JSONObject(o.toString());
                    Log.d(TAG, "onComplete: ret = " + obj.optInt("ret"));
                    int ret = obj.getInt("ret");
                    if (ret == 0) {
                        String openID = obj.getString("openid");
                        String accessToken = obj.getString("access_token");
                        // Runs alongside the user-info request; the unionid goes into the map only
                        // if this response has already set qqUid when user info completes.
                        getQQunionid(accessToken);

                        // getString throws if expires_in is missing; the outer catch only prints,
                        // and the listener hears nothing.
                        String expires = obj.getString("expires_in");
                        mTencent.setOpenId(openID);
                        mTencent.setAccessToken(accessToken, expires);
                        UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
                        info.getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                try {
                                    Toast.makeText(mContext, "授权成功", Toast.LENGTH_SHORT).show();
                                    JSONObject obj = new JSONObject(o.toString());
                                    Log.d(TAG, "onComplete: " + obj.toString());
                                    // A nonzero ret in the user info ends the flow without calling
                                    // the listener.
                                    if (obj.getInt("ret") == 0) {
                                        Map<String, Object> qqInfoMap = new HashMap<String, Object>();
                                        qqInfoMap.put("nickname", obj.get("nickname"));
                                        qqInfoMap.put("sex", obj.get("gender"));
                                        qqInfoMap.put("head_imgurl", obj.get("figureurl_qq_2"));
                                        qqInfoMap.put("city", obj.get("city"));

                                        qqInfoMap.put("accessToken", accessToken);
                                        if (!TextUtils.isEmpty(qqUid))
                                            qqInfoMap.put("unionid", qqUid);
                                        onLoginListener.loginSuccess(obj.getInt("ret"),
                                                SHARE_MEDIA.QQ, openID,
                                                qqInfoMap);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(mContext, e.getMessage(), Toast
                                            .LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(UiError uiError) {
                                onLoginListener.loginError("获取用户信息失败");
                            }

                            @Override
                            public void onCancel() {
                                onLoginListener.loginError("取消获取用户信息");
                            }
                        });
                    } else {
                        onLoginListener.loginError("授权失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                onLoginListener.loginError("登录错误");
            }

            @Override
            public void onCancel() {
                onLoginListener.loginError("取消登录");
            }
        });

    }

    /**
     * EventBus hands every String posted while this object is registered to this method on the
     * main thread and treats it as the code; unregistering first limits each login to a single
     * code.
     */
    public void onEventMainThread(String code) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // An empty code ends the flow without notifying the listener.
        if (!code.isEmpty()) {
            final ApiManager apiManager = weixinRetrofit.create(ApiManager.class);
            // Exchanges the code for openid and access_token, then chains a second call for the
            // profile using those two values.
            Call<TokenBean> call = apiManager.getToken(WX_APP_ID, WX_APP_SECRET, code, "authorization_code");
            call.enqueue(new Callback<TokenBean>() {
                @Override
                public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                    // A non-2xx response has a null body and is reported as an authorization
                    // failure.
                    if (response.body() == null) {
                        mListener.loginError("授权失败");
                        return;
                    }
                    Log.d(TAG, "onResponse: openid = " + response.body().getOpenid());

                    final String openId = response.body().getOpenid();
                    final String accessToken = response.body().getAccess_token();

                    Call<UserInfoBean> call2 = apiManager.getUserInfo(accessToken, openId);
                    call2.enqueue(new Callback<UserInfoBean>() {
                        @Override
                        public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                            Gson gson = new Gson();
                            try {
                                // The bean is turned back into JSON so fields can be read by name;
                                // a missing sex field throws and is only printed.
                                JSONObject json = new JSONObject(gson.toJson(response.body()));
                                Log.d(TAG, "onResponse: userinfo = " + response.body().toString()
                                        + "\n" + json.toString());

                                Map<String, Object> qqInfoMap = new HashMap<String, Object>();
                                qqInfoMap.put("nickname", json.get("nickname"));
                                // sex "1" maps to male, "2" to female, and any other value to
                                // unknown.
                                String gender = json.getString("sex");
                                if (gender.equals("1")) {
                                    gender = "男";
                                } else if (gender.equals("2")) {
                                    gender = "女";
                                } else {
                                    gender = "未知";
                                }
                                qqInfoMap.put("sex", gender);
                                qqInfoMap.put("head_imgurl", json.get("headimgurl"));
                                qqInfoMap.put("city", json.get("city"));
                                qqInfoMap.put("unionid", json.get("unionid"));
                                mListener.loginSuccess(0,
                                        SHARE_MEDIA.WEIXIN, openId,
                                        qqInfoMap);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserInfoBean> call, Throwable t) {
                            Log.d(TAG, "onFailure: userinfo = " + t.toString());
                            mListener.loginError("获取用户信息失败");
                        }
                    });
                }

                @Override
                public void onFailure(Call<TokenBean> call, Throwable t) {
                    Log.d(TAG, "onResponse: " + call.toString());
                    mListener.loginError(call.toString());
                }
            });

        }
    }

    /**
     * Stringifies every top-level value: {"a":1,"b":{"c":2}} yields a to "1" and b to "{"c":2}"; a
     * key whose get throws is left out.
     */
    public Map<String, Object> jsonToMap(JSONObject obj) {
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = null;
            try {
                value = obj.get(key).toString();
                result.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void getQQunionid(String accessToken) {
        // Uses the shared Retrofit client with a full URL that asks for the unionid; any failure
        // leaves qqUid unchanged.
        ServerAPI service = RetrofitManager.getInstance().getRetrofit().create(ServerAPI.class);
        Call<String> data = service.getUid("https://graph.qq.com/oauth2.0/me?access_token=" +
                accessToken + "&unionid=1");
        data.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null || !response.body().contains("unionid")) {
                    return;
                }
                // 取响应中最后一个字段的引号内的值作为 unionid
                String[] fields = response.body().split(":");
                String lastField = fields[fields.length - 1];
                qqUid = lastField.split("\"")[1];
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Callback pair each login path reports to; obj carries the profile fields gathered for that
     * platform.
     */
    public interface onLoginListener {
        void loginSuccess(int ret, SHARE_MEDIA platform, String openId, Map<String, Object> obj);

        void loginError(String message);
    }

    /**
     * Every callback is empty, so results passed to it are discarded.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }


    /**
     * Handles the SINA authorization result; it reports to mListener only on success with a valid
     * session, while errors and cancellation only show a toast.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            Toast.makeText(mContext, "授权成功", Toast.LENGTH_SHORT).show();
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // An invalid session ends here with nothing further after the success toast.
            if (accessToken.isSessionValid()) {
                Log.d(TAG, "onComplete: session valid");
                Log.d(TAG, "onComplete: 2  = " + mAuthInfo.getAuthBundle().toString());
                String access_token = bundle.getString("access_token");
                final String uid = bundle.getString("uid");
                final String refresh_token = bundle.getString("refresh_token");

                ApiManager apiManager = weiboRetrofit.create(ApiManager.class);
                Call<User> call = apiManager.getSinaUserInfo(uid, access_token);
                final String finalAccess_token = access_token;
                call.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        Gson gson = new Gson();
                        try {
                            JSONObject json = new JSONObject(gson.toJson(response.body()));
                            Log.d(TAG, "onResponse: userinfo = " + response.body().toString()
                                    + "\n" + json.toString());

                            Map<String, Object> qqInfoMap = new HashMap<String, Object>();
                            qqInfoMap.put("nickname", json.get("screen_name"));
                            // m, f and n map to male, female and unknown; any other value is
                            // stored unchanged.
                            String gender = json.getString("gender");
                            if (gender.equals("m")) {
                                gender = "男";
                            } else if (gender.equals("f")) {
                                gender = "女";
                            } else if (gender.equals("n")) {
                                gender = "未知";
                            }
                            qqInfoMap.put("sex", gender);
                            qqInfoMap.put("head_imgurl", json.get("avatar_large"));
                            qqInfoMap.put("city", json.get("location"));
                            qqInfoMap.put("token", finalAccess_token);
                            qqInfoMap.put("refreshToken", refresh_token);
                            qqInfoMap.put("userid", uid);
                            // The openId reported for SINA is the profile's idstr, while the
                            // bundle's uid goes into the map as userid.
                            mListener.loginSuccess(0,
                                    SHARE_MEDIA.SINA,
                                    json.get("idstr").toString(),
                                    qqInfoMap);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // A network failure is dropped here; the listener is not called.
                    @Override
                    public void onFailure(Call<User> call, Throwable t) {

                    }
                });

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mContext, "授权异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "取消授权", Toast.LENGTH_SHORT).show();
        }

    }


}
