/*
 * Builds a bottom-sheet picker of share targets and sends the current title, text, image and link
 * to QQ, QZone, WeChat chat, WeChat Moments or Weibo through their SDKs, or copies the page URL to
 * the clipboard. Callers get the instance with getInstance, register platform SDKs with the
 * add…Platform methods, store content with setShareContent, then call show; share must come after
 * show because it dismisses the dialog that show creates. The flag field picks between a link
 * share (zero) and an image share (non-zero) in every branch. Results are broadcast on the default
 * EventBus as the String events "shareSuccess" or "shareLose".
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance per Context; all share state lives in fields set before share runs, so
 * the latest setShareContent call wins.
 */
public class ShareManage {
    private static final String TAG = "shareManage";
    private final Context mContext;
    private static ShareManage mInstance;
    /**
     * Kept so the Weibo web-authorisation path in share can build its AuthInfo with the same key
     * used to create the share API.
     */
    String SINA_APP_KEY;
    BottomSheetDialog bottomSheetDialog;
    private String title;                           // 标题
    private String content;                         // 内容
    private String targetUrl;                       // 跳转地址
    private String imageUrl;                        // 图片地址
    private Tencent mTencent;


    /**
     * Set only by addWXPlatform; the WeChat branches of share call it from background threads.
     */
    private IWXAPI mIWXAPI;

    /**
     * Static, so it survives getInstance creating a new instance for a different Context, unlike
     * mTencent and mIWXAPI.
     */
    public static IWeiboShareAPI mIWeiboShareAPI;

    /**
     * Compares Context by reference; a different Activity gets a fresh instance with no QQ or
     * WeChat API, so add…Platform must be called again for it.
     */
    public static ShareManage getInstance(Context mContext) {
        if (mInstance == null || mInstance.mContext != mContext) {
            mInstance = new ShareManage(mContext);
        }
        return mInstance;
    }

    private ShareManage(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * An empty or null title falls back to the app_name string; the other values are stored as
     * given, and flag decides link versus image sharing later in share.
     */
    public void setShareContent(String title, String content, String imageUrl, String targetUrl, int flag) {
        if (TextUtils.isEmpty(title))
            this.title = mContext.getResources().getString(R.string.app_name);
        else this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.flag = flag;
    }

    /**
     * Builds one grid item per requested platform in argument order; null entries and enum values
     * without a case are skipped, and passing the same value twice shows it twice.
     */
    public void show(SHARE_MEDIA... p) {
        List<PlatformBean> mList = new ArrayList<>();
        for (SHARE_MEDIA share_media : p) {
            Log.d(TAG, "show: SHARE_MEDIA = " + share_media);
            if (share_media == null) continue;
            switch (share_media) {
                case SINA:
                    mList.add(new PlatformBean(SHARE_MEDIA.SINA, "新浪微博", R.mipmap.share_sina));
                    break;
                case WEIXIN:
                    mList.add(new PlatformBean(SHARE_MEDIA.WEIXIN, "发送给朋友", R.mipmap.share_wechat));
                    break;
                case WEIXIN_CIRCLE:
                    mList.add(new PlatformBean(SHARE_MEDIA.WEIXIN_CIRCLE, "微信朋友圈", R.mipmap.share_circle));
                    break;
                case QQ:
                    mList.add(new PlatformBean(SHARE_MEDIA.QQ, "QQ好友", R.mipmap.share_qq));
                    break;
                case QZONE:
                    mList.add(new PlatformBean(SHARE_MEDIA.QZONE, "QQ空间", R.mipmap.share_qzone));
                    break;
                case COPY:
                    mList.add(new PlatformBean(SHARE_MEDIA.COPY, "复制当前链接", R.mipmap.share_copy));
                    break;
            }
        }
        // A new dialog is made on every call and kept in a field, so share and the cancel button
        // act on the most recent one.
        bottomSheetDialog = new BottomSheetDialog(mContext);
        final View bottomView = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheetDialog.setContentView(bottomView);

        bottomView.findViewById(R.id.mTvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        RecyclerView recyclerView = (RecyclerView) bottomView.findViewById(R.id.mRlv);
        // Four columns, so six platforms fill one full row plus a row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.setAdapter(new ShareRecyclerAdapter(mContext, mList, this));
        // Forces the sheet fully open once shown, so the grid is not cut off at the peek height.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    /**
     * Only QQ_APP_ID is used; it returns mInstance so calls can be chained after getInstance.
     */
    public ShareManage addQQPlatform(String QQ_APP_ID, String QQ_AppSecret) {
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
        return mInstance;
    }

    public ShareManage addQQQZonePlatform(String QQ_APP_ID, String QQ_AppSecret) {
        return mInstance;
    }


    /**
     * Registers the app ID with WeChat before any sendReq; share's WeChat cases need this call
     * first or mIWXAPI is null.
     */
    public ShareManage addWXPlatform(String WX_APP_ID, String WX_AppSecret) {
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
        return mInstance;
    }

    /**
     * Stores the key for later AuthInfo use and registers the static Weibo API.
     */
    public ShareManage addSinaPlatform(String sinaAppKey) {
        SINA_APP_KEY = sinaAppKey;
        mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, sinaAppKey);
        mIWeiboShareAPI.registerApp();
        return mInstance;
    }

    /**
     * Returns true only when a stream to the address actually opens, so it does network I/O and
     * any malformed URL or connection error gives false.
     */
    public boolean isUrl(String url) {
        boolean isUrl;
        try {
            new URL(url).openStream().close();
            isUrl = true;
        } catch (Exception e) {
            isUrl = false;
        }
        return isUrl;
    }

    /**
     * Zero means share a web page with targetUrl and a thumbnail from imageUrl; any other value
     * means imageUrl is a local image to share on its own.
     */
    private int flag;

    /**
     * Dispatches on the tapped platform; QQ, QZone and Weibo need mContext to be an Activity and
     * COPY needs it to be a MainActivity, or the casts fail.
     */
    public void share(SHARE_MEDIA media) {
        bottomSheetDialog.dismiss();
        switch (media) {
            case QQ:
                Utils.showToast(mContext, "QQ分享");
                final Bundle qqParams = new Bundle();
                // With a non-zero flag only the local image path is sent, with req_type 5 and no
                // link; otherwise req_type 1 with the optional targetUrl and remote imageUrl.
                if (flag != 0) {
                    qqParams.putInt("req_type", 5);
                    qqParams.putString("imageLocalUrl", imageUrl);
                } else {
                    qqParams.putInt("req_type", 1);
                    if (!TextUtils.isEmpty(targetUrl)) {
                        qqParams.putString("targetUrl", targetUrl);
                    }
                    qqParams.putString("imageUrl", imageUrl);
                }
                qqParams.putString("title", title);
                qqParams.putString("summary", content);
                // The listener turns the SDK callback into a toast plus an EventBus event.
                mTencent.shareToQQ((Activity) mContext, qqParams, new BaseUiListener());
                break;
            case QZONE:
                Utils.showToast(mContext, "QQ空间分享");
                final Bundle qzoneParams = new Bundle();
                if (flag != 0) {
                    qzoneParams.putInt("req_type", 5);
                    qzoneParams.putString("imageLocalUrl", imageUrl);
                } else {
                    qzoneParams.putInt("req_type", 1);
                    qzoneParams.putString("title", title);
                    qzoneParams.putString("summary", content);
                    if (!TextUtils.isEmpty(targetUrl)) {
                        qzoneParams.putString("targetUrl", targetUrl);
                    }
                    qzoneParams.putString("imageUrl", imageUrl);
                }
                // QZone goes through the same shareToQQ call; this extra cflag value is what
                // differs from the QQ case, along with title and summary being sent only for link
                // shares.
                qzoneParams.putInt("cflag", 1);
                mTencent.shareToQQ((Activity) mContext, qzoneParams, new BaseUiListener());
                break;
            case WEIXIN:
                Utils.showToast(mContext, "微信分享");
                // Runs off the main thread because GetLocalOrNetBitmap may download the image over
                // the network.
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap thumb;
                        WXMediaMessage msg;
                        if (flag == 0) {
                            WXWebpageObject webpageObject = new WXWebpageObject();
                            webpageObject.webpageUrl = targetUrl;
                            msg = new WXMediaMessage(webpageObject);
                            msg.title = title;
                            msg.description = content;
                            thumb = GetLocalOrNetBitmap(imageUrl);
                        } else {
                            thumb = Utils.convertToBitmap(imageUrl);
                            // An image share with no decodable image posts "shareLose" and sends
                            // nothing.
                            if (thumb == null) {
                                Utils.showToast(mContext, "分享失败");
                                EventBus.getDefault().post("shareLose");
                                return;
                            }
                            WXImageObject imageObject = new WXImageObject(thumb);
                            msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;
                        }
                        // A link share whose thumbnail could not be built still sends, just
                        // without thumbData.
                        if (thumb != null) {
                            int height = thumb.getHeight();
                            int width = thumb.getWidth();
                            if (flag == 0) {
                                // Link thumbnails are squashed to 120×120 regardless of aspect
                                // ratio before byte conversion.
                                thumb = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                                msg.thumbData = bmpToByteArray(thumb);
                            } else {
                                // Image shares keep aspect ratio at one fifth size: a 1000×800
                                // image gives a 200×160 thumbnail.
                                Bitmap bitmap = Bitmap.createScaledBitmap(thumb, width / 5, height / 5, true);
                                msg.thumbData = bmpToByteArray(bitmap);
                            }
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the transaction id so each
                        // request is distinct.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // Chat session target; the WEIXIN_CIRCLE branch below is identical except
                        // for the scene.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        mIWXAPI.sendReq(req);
                    }
                }.start();


                break;
            case WEIXIN_CIRCLE:
                Utils.showToast(mContext, "朋友圈分享");
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap thumb;
                        WXMediaMessage msg;
                        if (flag == 0) {
                            WXWebpageObject webpageObject = new WXWebpageObject();
                            webpageObject.webpageUrl = targetUrl;
                            msg = new WXMediaMessage(webpageObject);
                            msg.title = title;
                            msg.description = content;
                            thumb = GetLocalOrNetBitmap(imageUrl);
                        } else {
                            thumb = Utils.convertToBitmap(imageUrl);
                            if (thumb == null) {
                                Utils.showToast(mContext, "分享失败");
                                EventBus.getDefault().post("shareLose");
                                return;
                            }
                            WXImageObject imageObject = new WXImageObject(thumb);
                            msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;
                        }
                        if (thumb != null) {
                            int height = thumb.getHeight();
                            int width = thumb.getWidth();
                            if (flag == 0) {
                                thumb = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                                msg.thumbData = bmpToByteArray(thumb);
                            } else {
                                Bitmap bitmap = Bitmap.createScaledBitmap(thumb, width / 5, height / 5, true);
                                msg.thumbData = bmpToByteArray(bitmap);
                            }
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // Timeline scene sends to Moments instead of a chat.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        mIWXAPI.sendReq(req);
                    }
                }.start();

                break;
            case SINA:
                Utils.showToast(mContext, "微博分享");
                // With the Weibo app installed the message is built on a background thread because
                // the thumbnail may be downloaded; without it the web path below is used.
                if (mIWeiboShareAPI.isWeiboAppInstalled()) {
                    final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                    new Thread() {
                        @Override
                        public void run() {
                            // Text is attached only for link shares; the web page and image
                            // objects are attached in both modes.
                            if (flag == 0)
                                multiMessage.textObject = getTextObj();
                            multiMessage.mediaObject = getWebpageObj(true);
                            multiMessage.imageObject = getImageObj();
                            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                            request.transaction = String.valueOf(System.currentTimeMillis());
                            request.multiMessage = multiMessage;

                            mIWeiboShareAPI.sendRequest((Activity) mContext, request);
                        }
                    }.start();
                } else {
                    final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                    // The web path skips thumbnails entirely (isClient false) and needs
                    // authorisation, so it sends only the web page object.
                    multiMessage.mediaObject = getWebpageObj(false);

                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = multiMessage;

                    String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
                    String SCOPE = "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog," + "invitation_write";

                    AuthInfo authInfo = new AuthInfo(mContext, SINA_APP_KEY, REDIRECT_URL, SCOPE);
                    // An empty token is passed when no stored token exists, leaving authorisation
                    // to the SDK.
                    String token = "";
                    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
                    if (accessToken != null) {
                        token = accessToken.getToken();
                    }
                    mIWeiboShareAPI.sendRequest((Activity) mContext, request, authInfo, token, new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException e) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("shareLose");
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // A successful authorisation stores the returned token so later web
                            // shares can reuse it.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(mContext, newToken);
                            EventBus.getDefault().post("shareSuccess");
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("shareLose");
                        }
                    });
                }
                break;
            case COPY:
                String url = "";
                // The copied link is the current WebFragment's browser URL, not targetUrl; any
                // other fragment copies an empty string.
                Fragment currentFragment = ((MainActivity) mContext).getCurrentFragment();
                if (currentFragment instanceof WebFragment) {
                    url = ((WebFragment) currentFragment).browser.getUrl();
                }
                Utils.clipboardManager(mContext, url);
                break;
        }
    }

    /**
     * isClient true adds a 120×120 thumbnail and uses targetUrl as the action URL; false skips the
     * image and joins content and targetUrl with a newline.
     */
    private WebpageObject getWebpageObj(boolean isClient) {

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;
        mediaObject.defaultText = content;
        if (isClient) {
            Bitmap thumb;
            // Link shares fetch the image from imageUrl, image shares load it through
            // Utils.convertToBitmap.
            if (flag == 0)
                thumb = GetLocalOrNetBitmap(imageUrl);
            else
                thumb = Utils.convertToBitmap(imageUrl);
            if (thumb != null) {
                thumb = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                mediaObject.setThumbImage(thumb);
                mediaObject.thumbData = bmpToByteArray(thumb);
            }
        }
        if (isClient) {
            mediaObject.actionUrl = targetUrl;
        } else {
            mediaObject.actionUrl = content + "\n" + targetUrl;
        }
        return mediaObject;
    }

    /**
     * Loads the picture the same way as getWebpageObj and attaches it at 120×120; a null bitmap
     * leaves the object without an image.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.identify = Utility.generateGUID();
        imageObject.title = title;
        imageObject.description = content;
        imageObject.actionUrl = targetUrl;

        Bitmap thumb;
        if (flag == 0)
            thumb = GetLocalOrNetBitmap(imageUrl);
        else
            thumb = Utils.convertToBitmap(imageUrl);
        if (thumb != null) {
            thumb = Bitmap.createScaledBitmap(thumb, 120, 120, true);
            imageObject.setImageObject(thumb);
        }
        return imageObject;
    }

    /**
     * Uses content as both body text and description, with title as the title.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        textObject.text = content;
        textObject.title = title;
        textObject.description = content;
        return textObject;
    }

    /**
     * Starts from the launcher icon as a fallback and returns it when the download fails, throws
     * or the bytes cannot be decoded.
     */
    public Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        // Checks the imageUrl field, not the url argument, to decide whether to skip the download.
        if (imageUrl == null || imageUrl.equals("") || imageUrl.isEmpty()) return bmp;
        try (InputStream in = new BufferedInputStream(new URL(url).openStream(), 1024)) {
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            OutputStream out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            // decodeByteArray returns null for data that is not an image, which is why the
            // fallback is reloaded just below.
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            }
        } catch (Exception e) {

        }
        return bmp;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; it neither flushes nor
     * closes either stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Tries lossless PNG first, then JPEG at falling quality until the bytes fit 32 KB.
     */
    private byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Trace: a 90 KB PNG is replaced by JPEG at 100, then 90, 80 and so on; after the
        // quality-20 attempt options becomes 10 and the loop stops even if still above 32 KB.
        int options = 100;
        while (baos.toByteArray().length > 32 * 1024) {  //循环压缩,直到不大于32K或质量降到20为止
            if (options == 10) break;
            baos.reset();//重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        return baos.toByteArray();
    }

    /**
     * Shared by the QQ and QZone cases to turn SDK callbacks into a toast and an EventBus String
     * event.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            try {
                JSONObject obj = new JSONObject(o.toString());
                // A response without a "ret" field defaults to -1 and so is treated as failure.
                int ret = obj.optInt("ret", -1);
                if (ret == 0) {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareSuccess");
                } else {
                    // Reuses the failure path with a null UiError, which onError ignores.
                    onError(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Shows the failure toast and posts "shareLose" for both SDK errors and a non-zero
            // ret.
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareLose");
        }

        @Override
        public void onCancel() {
            // A cancel is reported to subscribers as "shareLose", the same event as a failure.
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareLose");
        }
    }
}
