/*
 * Exercises MainActivity's share, third-party login and pay paths under Robolectric, and checks
 * the toast and the javascript: URL that the browser loads back. Each path is reached through the
 * page's JavaScript interface (AppDriver.callJs), through intercepted links (AppDriver.openLink),
 * or through the activity's share button and menu. Every test starts from a fresh launch in
 * start() with the page already reported finished, and stop() resets shared state so nothing leaks
 * into the next test. SDK entry points such as WXAPIFactory, Tencent, UserInfo, SsoHandler and
 * PayTask are primed with answerWith calls before the action that uses them. WeChat replies reach
 * the app only when the test builds the started WXEntryActivity or WXPayEntryActivity from its
 * Intent. The app and SDK work partly runs off the main thread, so the settle helpers mix real
 * sleeps with looper idling instead of relying on a single idle.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.design.widget.BottomSheetDialog;

import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telvolio.kiujimw.R;
import com.telvolio.kiujimw.wxapi.WXEntryActivity;
import com.telvolio.kiujimw.wxapi.WXPayEntryActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.utils.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 7 and 22: share, third-party login and pay, with the WeChat / QQ / Weibo / Alipay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginPayTest {
    /**
     * Base page the app loads at launch; assertions compare loaded URLs, clipboard text and
     * browser.getUrl() against it, with or without a suffix.
     */
    private static final String PAGE = "https://m.example.com/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Browser browser;

    /**
     * The idle runs the launch's queued main-thread work before the Browser is looked up;
     * pageFinished then runs the app's page-finished handling, so later JS calls act on a loaded
     * page.
     */
    @Before
    public void start() throws Exception {
        controller = AppDriver.launch(false);
        activity = controller.get();
        AppDriver.idle(3500);
        browser = AppDriver.browser(activity);
        AppDriver.pageFinished(browser);
    }

    /**
     * Clearing VALUES first keeps a switched bool or string from reaching the next test even if
     * this one failed midway. StubBackend.stop() runs whether or not the test started it. The
     * controller field may have been replaced during the test, as in menuShareCopiesPageLink, and
     * whichever activity it holds last is the one destroyed.
     */
    @After
    public void stop() {
        SwitchedResources.VALUES.clear();
        StubBackend.stop();
        controller.pause().stop().destroy();
    }

    /** Lets the stand-ins' and the app's worker threads finish and their posts run. */
    private void settle() throws InterruptedException {
        // An empty expected value makes the loop stop at i == 19, after 20 rounds of 50 ms sleep
        // plus 50 ms idle, so roughly one second of waiting.
        settle("");
    }

    /** As settle(), but goes on (up to 10 s) until the last URL loaded or the latest toast contains expected. */
    private void settle(String expected) throws InterruptedException {
        // At most 200 rounds of 50 ms sleep, about 10 s of wall time. On timeout it returns
        // silently and leaves the caller's next assertion to report the failure. The ternary binds
        // looser than ||, so the non-empty branch is "URL contains or toast contains".
        // String.valueOf turns a null URL or toast into "null" instead of throwing. Example:
        // settle("6001") ends on the first round where the last loaded URL contains 6001.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            AppDriver.idle(50);
            boolean seen = expected.isEmpty() ? i >= 19 : String.valueOf(lastUrl()).contains(expected)
                    || String.valueOf(toast()).contains(expected);
            if (seen) {
                return;
            }
        }
    }

    /**
     * Matches cells of the latest dialog's share grid by their label text and clicks the first
     * match. Only child views that currently exist in the grid are searched. The assertion fails
     * early if the latest dialog is not the showing share sheet.
     */
    private void tapPlatform(String name) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup grid = (ViewGroup) sheet.findViewById(R.id.mRlv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.tvShareName)).getText().toString())) {
                cell.performClick();
                return;
            }
        }
        fail("share sheet has no " + name);
    }

    /**
     * The isShowing check keeps a bottom sheet that was shown earlier and then dismissed from
     * counting.
     */
    private static boolean sheetShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The next activity Intent the app or a stand-in started (permission requests passed over; waits up to 10 s). */
    private static Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity removes the Intent it returns, so any implicit Intent skipped
        // here is gone for later calls too. Polling with real sleeps covers starts made from
        // worker threads.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(50);
            AppDriver.idle(50);
        }
        throw new AssertionError("nothing started");
    }

    /** Builds the activity the WeChat stand-in started (WXEntryActivity / WXPayEntryActivity) with its Intent. */
    private <T extends Activity> T wechatAnswers(Class<T> entry) throws InterruptedException {
        // The class-name check makes a start aimed at the wrong entry activity fail here. setup()
        // drives create, start and resume, during which the entry activity handles the Intent and
        // reports back to the app. The activity is returned so callers can check isFinishing().
        Intent intent = nextStarted();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    private String lastUrl() {
        return AppDriver.lastUrl(browser);
    }

    /**
     * Null when no toast has been shown; callers compare against it directly.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- job 5: share ----

    @Test
    public void jsShareToQqCancelledCallsShareCallback0() throws Exception {
        // No QQ answer is primed here, and the assertions expect the cancelled path: the cancel
        // toast and shareCallback('0') loaded into the page.
        AppDriver.callJs(browser, "share", "{title:'T',content:'C',imageurl:'',targetUrl:'" + PAGE + "a'}");
        AppDriver.idle(100);
        tapPlatform("QQ好友");
        AppDriver.idle(100);
        assertEquals("取消分享", toast());
        assertEquals("javascript:shareCallback('0')", lastUrl());
    }

    @Test
    public void navShareToWechatOkCallsShareCallback1ThroughWXEntryActivity() throws Exception {
        // The WeChat answer (code 0, no auth code) is primed before the tap. It reaches the app
        // only when wechatAnswers builds WXEntryActivity, which is why the success toast and
        // shareCallback('1') are asserted after that call.
        activity.findViewById(R.id.share).performClick();
        AppDriver.idle(100);
        WXAPIFactory.answerWith(0, null);
        tapPlatform("发送给朋友");
        Activity entry = wechatAnswers(WXEntryActivity.class);
        assertEquals("分享成功", toast());
        assertTrue(entry.isFinishing());
        assertEquals("javascript:shareCallback('1')", lastUrl());
    }

    @Test
    public void menuShareCopiesPageLink() throws Exception {
        // Menu row 0 opens the same share sheet as the share button; its copy-link cell must place
        // the currently loaded page on the clipboard.
        ListView menu = (ListView) activity.findViewById(R.id.listView);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        AppDriver.idle(100);
        tapPlatform("复制当前链接");
        AppDriver.idle(100);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // the app is left and opened again in the same process: the new screen shares its own page
        controller.pause().stop().destroy();
        // buildActivity is called directly rather than AppDriver.launch, so state kept in the
        // process, such as ShareManage.getInstance, carries over. The expected PAGE + "b" shows
        // that the copy reflects the new screen's page and not the one shared before.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppDriver.idle(3500);
        browser = AppDriver.browser(activity);
        browser.loadUrl(PAGE + "b");
        activity.findViewById(R.id.share).performClick();
        AppDriver.idle(100);
        tapPlatform("复制当前链接");
        AppDriver.idle(100);
        assertEquals(PAGE + "b", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linkShareToWeiboAnswersThroughOnNewIntent() throws Exception {
        // targetUrl is URL-encoded, so its own ? and & travel as one query value. The reflective
        // read of ShareManage's private targetUrl checks that it arrives whole, as
        // a?id=1&from=app, and is not cut at its first &.
        assertTrue(AppDriver.openLink(browser, "http://local/share?title=T&content=C&imageurl=&targetUrl="
                + java.net.URLEncoder.encode(PAGE + "a?id=1&from=app", "UTF-8")));
        java.lang.reflect.Field targetUrl = ShareManage.class.getDeclaredField("targetUrl");
        targetUrl.setAccessible(true);
        assertEquals(PAGE + "a?id=1&from=app", targetUrl.get(ShareManage.getInstance(activity)));
        AppDriver.idle(100);
        tapPlatform("新浪微博");
        // Weibo's reply is delivered by handing the Intent started from the sheet back to
        // MainActivity as a new Intent; the plain cancel toast shows the app handled it there.
        controller.newIntent(nextStarted());
        assertEquals("取消", toast());
    }

    @Test
    public void jsShareImageToWechatAndScreenshotToQzoneCancelled() throws Exception {
        // A real PNG is written to a temp file so shareImage gets a file URI it can load. WeChat
        // is not primed, so its answer leads to the cancelled toast and callback.
        File png = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AppDriver.callJs(browser, "shareImage", "{imageurl:'" + png.toURI() + "'}");
        AppDriver.idle(100);
        tapPlatform("发送给朋友");
        wechatAnswers(WXEntryActivity.class);
        assertEquals("取消分享", toast());
        assertEquals("javascript:shareCallback('0')", lastUrl());

        // shareCutImage shares a screenshot instead of a URL. Counting two shareCallback('0')
        // loads shows the Qzone cancel also called back, not only the earlier WeChat one.
        AppDriver.callJs(browser, "shareCutImage", "{}");
        AppDriver.idle(100);
        tapPlatform("QQ空间");
        AppDriver.idle(100);
        assertEquals(2, Collections.frequency(AppDriver.loadedUrls(browser), "javascript:shareCallback('0')"));
    }

    @Test
    public void shareWithoutContentTitleOrImageOnlyToasts() throws Exception {
        // Each missing field toasts, asserted with no idle in between. The final sheetShown check
        // shows none of the three calls opened the share sheet.
        AppDriver.callJs(browser, "share", "{title:'T',content:''}");
        assertEquals("分享内容不能为空！", toast());
        AppDriver.callJs(browser, "share", "{title:'',content:'C'}");
        assertEquals("分享标题不能为空！", toast());
        AppDriver.callJs(browser, "shareImage", "{imageurl:''}");
        assertEquals("分享图片不能为空！", toast());
        AppDriver.idle(100);
        assertFalse(sheetShown());
    }

    // ---- job 6: login ----

    @Test
    public void jsQqLoginLoadsForwardUrlWithPlatformOpenidAndUser() throws Exception {
        // Tencent login and the user info are primed together. The forward URL gets the platform,
        // openid and user fields appended as a query. Chinese values are percent-encoded as UTF-8,
        // so 小明 appears as %E5%B0%8F%E6%98%8E. Each trailing & shows the value ends there and more
        // parameters follow.
        Tencent.answerLoginWith("OPENID7", "TOKEN7", "7776000");
        UserInfo.answerWith(new JSONObject("{nickname:'小明',gender:'男',figureurl_qq_2:'http://q/a.png',city:'深圳'}"));
        AppDriver.callJs(browser, "login", "{platform:'QQ',forwardurl:'" + PAGE + "me'}");
        settle("platform=QQ");
        String url = lastUrl();
        assertTrue(url, url.startsWith(PAGE + "me?platform=QQ&openid=OPENID7&"));
        assertTrue(url, url.contains("nickname=%E5%B0%8F%E6%98%8E&"));
        assertTrue(url, url.contains("city=%E6%B7%B1%E5%9C%B3&"));
    }

    @Test
    public void linkQqLoginCallsBackWithJsonOrToastsWhenCancelled() throws Exception {
        // The link form accepts lower-case qq. With callbackMethod set, the user is passed as a
        // JSON string to onLogin. The substring strips "javascript:onLogin('" in front and the
        // closing "')" (two characters) at the end.
        Tencent.answerLoginWith("OPENID8", "TOKEN8", "7776000");
        UserInfo.answerWith(new JSONObject("{nickname:'n',gender:'女',figureurl_qq_2:'h',city:'c'}"));
        assertTrue(AppDriver.openLink(browser, "http://local/login?platform=qq&callbackMethod=onLogin"));
        settle("onLogin");
        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:onLogin('{"));
        JSONObject json = new JSONObject(url.substring("javascript:onLogin('".length(), url.length() - 2));
        assertEquals("QQ", json.getString("platform"));
        assertEquals("OPENID8", json.getString("openid"));
        assertEquals("n", json.getString("nickname"));

        // No new login answer is primed for the second link. The assertions expect the cancel
        // toast and an unchanged last URL, meaning no callback was loaded.
        assertTrue(AppDriver.openLink(browser, "http://local/login?platform=qq&callbackMethod=onLogin"));
        settle();
        assertEquals("取消登录", toast());
        assertEquals(url, lastUrl());
    }

    @Test
    public void wechatLoginLoadsForwardUrlWithUserOrNothingForUnknownCodeOrToastsWhenUnreachable() throws Exception {
        // The openid and nickname asserted below are not primed anywhere in this test; they come
        // back through the login flow while StubBackend is running. The EventBus check shows
        // LoginManage is no longer registered once the login completes.
        StubBackend.start();
        WXAPIFactory.answerWith(0, "WXCODE1");
        AppDriver.callJs(browser, "login", "{platform:'WEIXIN',forwardurl:'" + PAGE + "me'}");
        Activity entry = wechatAnswers(WXEntryActivity.class);
        assertTrue(ShadowToast.showedToast("授权成功"));
        assertTrue(entry.isFinishing());
        settle("platform=WEIXIN");
        String url = lastUrl();
        assertTrue(url, url.startsWith(PAGE + "me?platform=WEIXIN&openid=oWX0000000001&"));
        assertTrue(url, url.contains("nickname=%E5%B0%8F%E5%BE%AE&"));
        assertFalse(EventBus.getDefault().isRegistered(LoginManage.getInstance(activity)));

        // the sign-in API answers an error and no user; the callbacks run on the main thread, where a throw fails idle
        WXAPIFactory.answerWith(0, "WXCODE-UNKNOWN");
        AppDriver.callJs(browser, "login", "{platform:'WEIXIN',forwardurl:'" + PAGE + "me'}");
        wechatAnswers(WXEntryActivity.class);
        settle();
        // An unchanged last URL means nothing was forwarded or called back for the unknown code.
        assertEquals(url, lastUrl());

        // the sign-in API can't be reached: LoginManage's failure toast, which only the main thread can show
        StubBackend.stop();
        WXAPIFactory.answerWith(0, "WXCODE1");
        AppDriver.callJs(browser, "login", "{platform:'WEIXIN',forwardurl:'" + PAGE + "me'}");
        wechatAnswers(WXEntryActivity.class);
        // Waits until the toast text starts with a retrofit2 class name, which is what the failure
        // toast carries when the sign-in API is unreachable.
        settle("retrofit2.");
        assertTrue(toast(), toast().startsWith("retrofit2."));

        // the sign-in API answers an HTTP error: the listener's failure toast
        StubBackend.start();
        // Clearing LoginManage's static instance makes the next login build a new one. That
        // instance reads R.string.api_weixin_sns afresh, now switched to the backend's /gone/
        // path, so the sign-in API answers with an HTTP error.
        AppDriver.setStatic(LoginManage.class, "mInstance", null);
        SwitchedResources.VALUES.put(R.string.api_weixin_sns, StubBackend.BASE_URL + "/gone/");
        WXAPIFactory.answerWith(0, "WXCODE1");
        AppDriver.callJs(browser, "login", "{platform:'WEIXIN',forwardurl:'" + PAGE + "me'}");
        wechatAnswers(WXEntryActivity.class);
        settle("授权失败");
        assertEquals("授权失败", toast());
    }

    @Test
    public void weiboLoginCallsBackWithUidFromSignInApiOrToastsWhenCancelled() throws Exception {
        StubBackend.start();
        // The uid primed here comes back as userid in the JSON passed to onLogin. The second,
        // unprimed login expects the cancelled-authorisation toast.
        SsoHandler.answerWith("5000000001", "2.00WBTOKEN1", "REFRESH1", "7776000");
        AppDriver.callJs(browser, "login", "{platform:'SINA',callbackMethod:'onLogin'}");
        settle("onLogin");
        assertTrue(ShadowToast.showedToast("授权成功"));
        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:onLogin('{"));
        JSONObject json = new JSONObject(url.substring("javascript:onLogin('".length(), url.length() - 2));
        assertEquals("SINA", json.getString("platform"));
        assertEquals("5000000001", json.getString("userid"));
        AppDriver.callJs(browser, "login", "{platform:'SINA',callbackMethod:'onLogin'}");
        settle();
        assertEquals("取消授权", toast());
    }

    @Test
    public void loginWithoutPlatformTargetsOrIdsOnlyToasts() throws Exception {
        // Three cases in order: no platform; neither forwardurl nor callbackMethod; an empty
        // QQ_APP_ID switched in through SwitchedResources. Only the third needs settle() before
        // its toast is checked. The final check that the browser URL is still PAGE shows no
        // forward happened.
        AppDriver.callJs(browser, "login", "{forwardurl:'" + PAGE + "me'}");
        assertEquals("登录平台不能为空！", toast());
        AppDriver.callJs(browser, "login", "{platform:'QQ'}");
        assertEquals("登录成功后跳转地址与登录成功后回调的js函数不能同时为空！", toast());
        SwitchedResources.VALUES.put(R.string.QQ_APP_ID, "");
        AppDriver.callJs(browser, "login", "{platform:'QQ',forwardurl:'" + PAGE + "me'}");
        settle();
        assertEquals("请检查QQ_APP_ID或者QQ_AppSecret是否配置正确", toast());
        assertEquals(PAGE, browser.getUrl());
    }

    // ---- job 7: pay ----

    @Test
    public void jsAlipayPassesPaidOrUnpaidCodeToCallback() throws Exception {
        // The order string is the first argument and the options the second. Only the first call
        // is primed with 9000. The second call is unprimed and its callback receives 6001, which
        // is why settle waits for 6001 and not just onPay.
        PayTask.answerWith("9000");
        AppDriver.callJs(browser, "payType", "app_id=1&biz_content=x&sign=s", "{paytype:'ALIPAY',callbackMethod:'onPay'}");
        settle("onPay");
        assertEquals("javascript:onPay('9000')", lastUrl());
        AppDriver.callJs(browser, "payType", "app_id=1&biz_content=x&sign=s", "{paytype:'ALIPAY',callbackMethod:'onPay'}");
        settle("6001");
        assertEquals("javascript:onPay('6001')", lastUrl());
    }

    @Test
    public void linkWechatPayAnswersThroughWXPayEntryActivity() throws Exception {
        // The order JSON is Base64-encoded with NO_WRAP, so no line breaks end up inside the
        // link's forwardurl parameter. The first settle lets the pay request reach WeChat before
        // the WXPayEntryActivity start is looked for. The code WeChat returns, -2 here, is passed
        // straight to onPay.
        String order = "{appid:'wx0000000000000001',partnerid:'p',prepayid:'pp',noncestr:'n',timestamp:'1',"
                + "package:'Sign=WXPay',sign:'s'}";
        String b64 = Base64.encodeToString(order.getBytes("UTF-8"), Base64.NO_WRAP);
        assertTrue(AppDriver.openLink(browser, "http://local/pay?paytype=WEIXIN&forwardurl=" + b64 + "&callbackMethod=onPay"));
        settle();
        Activity entry = wechatAnswers(WXPayEntryActivity.class);
        assertTrue(entry.isFinishing());
        settle("onPay");
        assertEquals("javascript:onPay('-2')", lastUrl());
    }

    @Test
    public void payWithoutOrderTypeOrCallbackOnlyToasts() throws Exception {
        // An empty order, a missing paytype and a missing callback each stop with their own toast.
        // The bare pay link with an empty query must not load any onPay call.
        AppDriver.callJs(browser, "payType", "", "{paytype:'ALIPAY',callbackMethod:'onPay'}");
        assertEquals("支付所用串不能为空（具体生成方式请参考相关平台的技术文档！", toast());
        AppDriver.callJs(browser, "payType", "o", "{callbackMethod:'onPay'}");
        assertEquals("支付类型不能为空！", toast());
        AppDriver.callJs(browser, "payType", "o", "{paytype:'ALIPAY'}");
        assertEquals("支付完成之后回调方法不能为空！", toast());
        assertTrue(AppDriver.openLink(browser, "http://local/pay?"));
        settle();
        assertFalse(lastUrl().contains("onPay"));
    }

    // ---- switches and network ----

    @Test
    public void switchedOffShareLoginPayOnlyToast() throws Exception {
        // Turning off all three R.bool switches makes each entry point only toast. stop() clears
        // them afterwards.
        SwitchedResources.VALUES.put(R.bool.is_share, false);
        SwitchedResources.VALUES.put(R.bool.is_login, false);
        SwitchedResources.VALUES.put(R.bool.is_pay, false);
        AppDriver.callJs(browser, "share", "{title:'T',content:'C'}");
        AppDriver.idle(100);
        assertEquals("你没有开通分享功能哦!", toast());
        assertFalse(sheetShown());
        AppDriver.callJs(browser, "login", "{platform:'QQ',forwardurl:'" + PAGE + "me'}");
        AppDriver.idle(100);
        assertEquals("你没有开通联合登陆功能哦!", toast());
        AppDriver.callJs(browser, "payType", "o", "{paytype:'ALIPAY',callbackMethod:'onPay'}");
        settle();
        assertEquals("你没有开通支付功能哦!", toast());
        assertFalse(lastUrl().contains("onPay"));
    }

    @Test
    public void shareAndPayWithoutNetworkOnlyToast() throws Exception {
        // A null active network makes the app treat the device as offline. Share and pay then both
        // give the connect-to-network toast, and neither opens the sheet nor calls onPay.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver.callJs(browser, "share", "{title:'T',content:'C'}");
        AppDriver.idle(100);
        assertEquals("请链接网络！", toast());
        assertFalse(sheetShown());
        AppDriver.callJs(browser, "payType", "o", "{paytype:'ALIPAY',callbackMethod:'onPay'}");
        settle();
        assertEquals("请链接网络！", toast());
        assertFalse(lastUrl().contains("onPay"));
    }
}
