/*
 * Hosts one web page inside the main activity and wires a Browser view to the fragment's
 * navigation bar, progress bar, loading view, error layout and pull-to-refresh. Page lifecycle
 * listeners registered in initView drive these views, and page JavaScript calls back into the
 * fragment for orientation, bars, side menu, location and opening an external browser. App-wide
 * string events arrive through the default EventBus, which is registered in onCreate and
 * unregistered in onDestroy. When the timeout flag is set, each page start launches a LoadThread
 * that counts seconds; if loading stalls, it messages LoadHandler, which shows a reload dialog.
 * isFirstLoad is shared by the page-ready, page-error and timeout paths, so whichever comes first
 * posts the single update check.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.momo.zxing.utils.LongClickImage;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnTabReselectListener, PtrHandler, View.OnLongClickListener, LongClickImage.LongClickResult {


    /**
     * Log tag used only by the debug lines in the back-key listener, onRefreshBegin and
     * onTabReselect.
     */
    private static final String TAG = "tag";
    public Browser browser;
    /**
     * Stays true until the first page is ready, fails or times out. While true, page starts do not
     * show the loading view; the splash and guide events show it instead.
     */
    private boolean isFirstLoad = true;
    private String titleText = "";

    // 标题设置
    private boolean isTitle = true;

    // 网址
    private String url;
    /**
     * Name of the page's JavaScript function handed to getLocationResult. The location listener
     * calls it with the coordinates as a JSON string.
     */
    private String callbackLocation;
    // 菜单弹出框
    private ActionMenuPopuWindow popuWindow;
    private ProgressBar webProgress;
    /**
     * Read from a boolean resource in initView and used only to enable or disable the
     * pull-to-refresh layout.
     */
    private boolean is_Refresh;
    private View layoutError;
    private ImageView imgReload;
    private PtrClassicFrameLayout mSwipeLayout;
    private boolean isPullRefreshAction;//防止在刷新的时候webView的onPagaBegin方法不调用loadingview的问题
    private CustomDialog qrDialog;
    private TencentLocationManager mLocationManager;
    private MainActivity mMainActivity;//加载不同fargment的的宿主class
    /**
     * Written on the main thread by start and TimingStop and compared by LoadThread against itself
     * each second. Volatile makes a replaced or cleared value visible to the running loop, so that
     * loop then exits.
     */
    private volatile LoadThread thread;
    /**
     * Seconds counted by LoadThread since the last start(); it is reset to 0 by start and
     * TimingStop.
     */
    private volatile int timer = 0;
    /**
     * Latest page progress (0 to 100) copied from the progress listener so the background
     * LoadThread can compare it to its thresholds.
     */
    private volatile int loadProgress = 0;
    /**
     * Timeout in seconds for pages still below 70 percent, parsed from a string resource in
     * initView.
     */
    private int loadingTime_70;
    /**
     * Timeout in seconds for pages between 70 and 99 percent.
     */
    private int loadingTime_100;
    /**
     * Fallback in seconds for either timeout when its resource string is empty.
     */
    private int defautl_time = 20;
    /**
     * Value last shown in the top progress bar. Once it is 100, the next progress callback
     * schedules the bar to hide and resets this to 0.
     */
    private int webProgressPer = 0;
    private boolean showDialogFlag;
    private BottomSheetDialog bottomSheetDialog;
    private List<ResolveInfo> browserList;
    private CustomDialog customDialog = null;
    private RelativeLayout mNavigateLayout;
    private ImageView mLeftMenu;
    private ImageView share;
    private String LeftBtnFunction;
    private String RightBtnFunction;
    /**
     * Both handlers are created when the fragment object is constructed, so they bind to the
     * looper of that thread, and their messages run there rather than on LoadThread.
     */
    private LoadHandler mLoadhandler = new LoadHandler();
    /**
     * Receives the saved file path from the save-image action. It registers the file in the media
     * store under its last path segment as the title, e.g. "/sdcard/pics/a.jpg" gives "a.jpg", and
     * then asks the media scanner to index it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String pic_file = (String) msg.obj;

            String[] split = pic_file.split("/");
            String file = split[split.length - 1];
            try {
                // A missing file is only logged; the scan broadcast below is still sent.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), pic_file, file, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + pic_file)));
        }
    };
    /**
     * One-shot location listener. With errorNo 0 it builds a map like
     * {"Latitude":"30.1","Longitude":"120.2"} (values as strings), turns it into JSON with Gson
     * and runs the page callback as a javascript: URL posted to the browser's view queue.
     */
    private TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int errorNo, String reason) {
            if (errorNo == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("Latitude", tencentLocation.getLatitude() + "");
                map.put("Longitude", tencentLocation.getLongitude() + "");
                Gson gson = new Gson();
                final String json = gson.toJson(map);
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        String js = "javascript:" + callbackLocation + "('" + json + "')";
                        browser.loadUrl(js);
                    }
                });
                // Updates stop after the first successful fix; a non-zero errorNo leaves the
                // request running at its interval.
                mLocationManager.removeUpdates(listener);
            }

        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

        }
    };
    /**
     * On a back-key press, steps the browser back when it has history. It always returns false, so
     * the key event is not consumed.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (canGoback()) {
                    browser.goBack();
                }
                Log.d(TAG, "onKey");
            }
            return false;
        }
    };

    public WebFragment() {
    }

    /**
     * Creates the fragment without arguments, so onCreate keeps the defaults and url stays null.
     */
    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * Does nothing until initView has assigned browser.
     */
    public void setBrowserLayerType(int layerType) {
        if (browser != null) {
            browser.setLayerType(layerType, null);
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mMainActivity = (MainActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onEventMainThread to receive posted strings.
        EventBus.getDefault().register(this);
        // Reads the keys "isFirstLoad", "titleText" and "url". A missing boolean reads as false.
        // An empty or missing title clears isTitle, so page titles fill the title bar instead.
        Bundle bundle = getArguments();
        if (bundle != null) {

            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            if (TextUtils.isEmpty(titleText)) {
                isTitle = false;
            }
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation. It is detached from its old parent so it
        // can be attached again, and initView runs only the first time, so the page is not
        // reloaded.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // Uses the full layout only when alpha passes Utils.isAlpha and the is_nav resource is
            // true.
            if (Utils.isAlpha(alpha) && getResources().getBoolean(R.bool.is_nav)) {
                mRootView = inflater.inflate(R.layout.fragment_web_full, container, false);
            } else {
                mRootView = inflater.inflate(R.layout.fragment_web, container, false);
            }
            initView(mRootView);
        }

        return mRootView;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        title = (TextView) getView().findViewById(R.id.navTitle);
        // An alpha of "0" hides the title. Otherwise the size comes from a string resource parsed
        // as a float, which throws if that string is not numeric.
        if (alpha.equals("0")) {
            title.setVisibility(View.GONE);
        } else {
            float txtSize = Float.parseFloat(getResources().getString(R.string.title_text_size));
            title.setTextSize(txtSize);
            title.setText(titleText);
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initView(View v) {
        // The navigation bar is hidden when isNav is false or controlHidenNavBar is "0". When
        // alpha passes Utils.isAlpha, its integer value becomes the background alpha, which
        // Drawable.setAlpha expects in 0 to 255.
        if (!isNav) {
            v.findViewById(R.id.navLayout).setVisibility(View.GONE);
        } else {
            if (controlHidenNavBar.equals("0")) {
                v.findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = (RelativeLayout) v.findViewById(R.id.navLayout);
            mNavigateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_color));
            if (Utils.isAlpha(alpha)) {
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
            }
            // The right button is wired and shown only when its function code is non-empty. On
            // click, that code goes to getFunction.
            RightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
            if (!TextUtils.isEmpty(RightBtnFunction)) {
                share = (ImageView) v.findViewById(R.id.share);
                share.setOnClickListener(this);
                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.RightBtn)));
            }
            // The left button always gets the click listener, but it is made visible here only
            // when its function code is non-empty.
            LeftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);
            mLeftMenu = (ImageView) v.findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            if (!TextUtils.isEmpty(LeftBtnFunction)) {
                mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.LeftBtn)));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }

        // loading

        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_70))) {
            // Timeout strings are parsed as whole seconds. For example, "10" and "" give 10 for
            // the 70 percent threshold and 20 for the 100 percent threshold.
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(getResources().getString(R.string.loadingTime_70));
        }
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_100))) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(getResources().getString(R.string.loadingTime_100));
        }
        browser = (Browser) v.findViewById(R.id.browser);
        browser.getView().setVerticalScrollBarEnabled(false);
        // Registers the fragment as the JavaScript callback and permission object. Full-screen
        // video is placed in the activity's frameLayout.
        browser.setJsCallback(this);
        browser.setPermissionObject(this);
        browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
        layoutError = v.findViewById(R.id.layoutError);
        imgReload = (ImageView) v.findViewById(R.id.imgReload);
        imgReload.setOnClickListener(this);
        webProgress = (ProgressBar) v.findViewById(R.id.webProgress);
        webProgress.setMax(100);

        // 加载内容

        browser.loadUrl(url);


        // 是否开启刷新
        mSwipeLayout = (PtrClassicFrameLayout) v.findViewById(R.id.id_swipe_ly);
        // When refresh is enabled, checkCanDoRefresh and onRefreshBegin below decide when a pull
        // starts a reload.
        is_Refresh = getResources().getBoolean(R.bool.is_Refresh);
        mSwipeLayout.setEnabled(is_Refresh);
        mSwipeLayout.setPtrHandler(this);
        mSwipeLayout.setBackgroundColor(Color.WHITE);

        // When a page is ready, this listener refreshes the image list, posts the update check
        // once, ends any pull refresh and hides the loading and error views. It then calls the
        // page's appFinishiLoad function.
        browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, final Browser browser, String url) {
                // A fresh list for each page, so the image viewer only sees images from the
                // current page. The injected script passes every img src to the JavaScript bridge
                // object, which fills the list.
                browser.listimg = new ArrayList<String>();//获取当前页面的图像
                browser.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {javascript:local_telvolio_obj.readImageUrl(objs[i].src);  }})()");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mSwipeLayout.refreshComplete();
                isPullRefreshAction = false;
                // The loading view is dismissed only while the fragment is resumed; onPause and
                // onResume dismiss it anyway.
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                if (browser.isShown()) {
                    layoutError.setVisibility(View.GONE);
                }
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.loadUrl("javascript:appFinishiLoad()");
                    }
                });
            }
        });
        // On page start with no network (isNetworkAvailable returns 0), this shows a toast and
        // ends the refresh. Otherwise it reapplies the navigation and bottom-tab visibility from
        // the resources and shows the loading view when allowed. If the timeout flag is set, it
        // also starts a new LoadThread.
        browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {

            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mSwipeLayout.refreshComplete();

                } else {
                    if (isNav && controlHidenNavBar.equals("0")) {
                        mNavigateLayout.setVisibility(View.GONE);
                    } else if (isNav && controlHidenNavBar.equals("1")) {
                        mNavigateLayout.setVisibility(View.VISIBLE);
                    }
                    if (getResources().getBoolean(R.bool.is_bottom_menu) && getResources().getString(R.string.controlHidenTabBar).equals("0")) {
                        mMainActivity.controlBottomTabLayout("0");
                    } else if (getResources().getBoolean(R.bool.is_bottom_menu)) {
                        mMainActivity.controlBottomTabLayout("1");
                    }
                    // The loading view appears only in progressType "1", and not during a pull
                    // refresh or the first load.
                    if (loadingView != null && !isPullRefreshAction && !isFirstLoad && !TextUtils.isEmpty(progressType) && progressType.equals("1")) {
                        loadingView.show();
                    }
                    if (getResources().getBoolean(R.bool.is_timeout)) {
                        start();
                    }
                }
                showDialogFlag = true;
            }
        });
        // On a load error, this posts the first-load update check if still pending, hides the
        // loading view, ends the refresh and shows the error layout with its reload button.
        browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {

            @Override
            public void run(Context context, Browser browser, String url) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mSwipeLayout.refreshComplete();
                if (!layoutError.isShown()) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            }

        });

        // Page titles replace the title text only when no fixed title came in the arguments.
        browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {

            @Override
            public void run(Context context, Browser browser, String titleStr) {
                if (!isTitle) {
                    titleText = titleStr;
                    title.setText(titleText);
                }
            }
        });

        // Records progress for LoadThread and, in progressType "0", drives the top bar. For the
        // sequence 30, 80, 100, 100: the bar shows 30, 80 and 100, and the second 100 schedules
        // the bar to hide 800 ms later and resets webProgressPer.
        browser.pageProgressListeners.add(new PageProgressListeners.PageProgressListener() {

            @Override
            public void run(Context context, Browser browser, int progress) {
                loadProgress = progress;
                if (webProgressPer == 100 && !TextUtils.isEmpty(progressType) && progressType.equals("0")) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(progressType) && progressType.equals("0")) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }
        });

        // Long presses on images open the bottom sheet through onLongClick.
        browser.setOnLongClickListener(this);

        // 获取经纬度：
        if (getResources().getBoolean(R.bool.is_location)) {
            // The location manager exists only when is_location is true; getLocationResult uses
            // it.
            mLocationManager = TencentLocationManager.getInstance(getActivity());
        }

    }

    /**
     * Resets the counter and installs a new thread. Any earlier thread sees that thread no longer
     * refers to itself and leaves its loop after its current sleep.
     */
    private void start() {
        timer = 0;
        thread = new LoadThread();
        thread.start();
    }


    /**
     * Clearing thread ends the running LoadThread loop at its next check.
     */
    private void TimingStop() {
        timer = 0;
        thread = null;
    }


    /**
     * Text starting with "http" (which includes "https") is loaded as a page. Any other text is
     * shown in a dialog whose button only hides it.
     */
    private void codeResult(String content) {
        if (content.startsWith("http")) {
            browser.loadUrl(content);
        } else {
            qrDialog = new CustomDialog(getContext(), content, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.hide();
                }
            });
            qrDialog.show();
        }
    }


    /**
     * 长按监听事件。
     *
     * @param imgUrl
     */
    private void showWindow(final String imgUrl) {

        // A new bottom sheet is built on each long press, with cancel, view, save and QR actions
        // for the pressed image.
        bottomSheetDialog = new BottomSheetDialog(context);
        View bottomView = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(bottomView);
        bottomView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomView.findViewById(R.id.seeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("list_image", browser.listimg);
                // indexOf returns -1 when the pressed URL was not collected by the page-ready
                // script.
                bundle.putInt("index", browser.listimg == null ? 0 : browser.listimg.indexOf(imgUrl));
                intent.putExtra("bundle", bundle);
                intent.setClass(context, ViewPagerActivity.class);
                context.startActivity(intent);
                bottomSheetDialog.dismiss();
            }
        });
        bottomView.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After download, the saved path is shown in a toast and sent to handler, which
                // adds it to the gallery.
                DownPicUtil.downPic(context, imgUrl, new DownPicUtil.DownFinishListener() {
                    @Override
                    public void getDownPath(String savedPath) {
                        Utils.showToast(context, "图片路径：" + savedPath);
                        Message msg = Message.obtain();
                        msg.obj = savedPath;
                        handler.sendMessage(msg);
                    }
                });
                bottomSheetDialog.dismiss();
            }
        });

        // The QR action is hidden when the is_qcode resource is false, but its listener is still
        // set.
        if (!context.getResources().getBoolean(R.bool.is_qcode)) {
            bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }
        bottomView.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LongClickImage reports its result through getResult, which this fragment
                // implements.
                new LongClickImage(getActivity(), imgUrl, WebFragment.this);
                bottomSheetDialog.dismiss();
            }
        });
        // Forces the sheet fully open on show, so every action is visible without dragging.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog)
                        .findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(
                        BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    /**
     * Result callback for LongClickImage; it hands the text to codeResult.
     */
    @Override
    public void getResult(String s) {
        codeResult(s);
    }

    @Override
    protected void initData() {
    }

    public Browser getBrowser() {
        return browser;
    }

    public void setBrowser(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the browser's activityResult handler.
        browser.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        boolean result = false;
        if (browser.getView().getScrollY() == 0) {
            result = true;
        }
        return result;
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension and returns 0 when the identifier is
        // not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mSwipeLayout.refreshComplete();
        } else {
            isPullRefreshAction = true;
            if (browser != null) {
                Log.d(TAG, "onRefreshBegin: browser.reload()--------------");
                browser.reload();
            }
        }
    }

    @Override
    public void onTabReselect() {
        if (browser != null) {
            String currentUrl = browser.getUrl();
            if (!TextUtils.isEmpty(currentUrl) && !browser.getmOriginalUrl().equals(currentUrl)) {
                isPullRefreshAction = true;
                Log.d(TAG, "onTabReselect: mSwipeLayout.autoRefresh------------");
                browser.loadUrl(url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgReload:
                browser.setVisibility(View.VISIBLE);
                browser.initBrowser(context, null);
                browser.reload();
                break;
            case R.id.ivOpenLeft:
                getFunction(LeftBtnFunction);
                break;
            case R.id.share:
                getFunction(RightBtnFunction);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (itemData.getId()) {
            case 100: // 分享
                getShare();
                break;
            case 200: // 扫一扫
                OverrideUrlUtils.qrcoderWithCallback(getContext());
                break;
        }
        popuWindow.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onResume();
        }
    }

    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onPause();
        }
        super.onPause();
    }

    public boolean canGoback() {
        // Returns false before initView has set browser.
        return browser != null ? browser.canGoBack() : false;
    }

    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreenOrientation(String orientation) {
        if ("2".equals(orientation)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(orientation)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SPUtils.put(context,"js_orientation",orientation);
    }

    @Override
    public void onAwakeOtherBrowser(final String url) {
        String browswer = getResources().getString(R.string.appoint_browser);
        if (TextUtils.isEmpty(browswer)) {
            final BrowserListDialog browserListDialog = new BrowserListDialog();
            browser.post(new Runnable() {
                @Override
                public void run() {
                    if(TextUtils.isEmpty(url)){
                        browserListDialog.setUrl(browser.getUrl());
                    }else{
                        browserListDialog.setUrl(url);
                    }
                }
            });
            browserListDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            // Code "0" uses the first browser returned by Utils.allBrowser, and "1" to "3" each
            // use a fixed package name. Any other code does nothing.
            switch (browswer) {
                case "0":
                    browserList = Utils.allBrowser(context);
                    if (browserList.size() > 0 && Utils.isAvilible(context, browserList.get(0).activityInfo.packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName);
                    } else {
                        Utils.showToast(context, "您的手机没有安装浏览器");
                    }
                    break;
                case "1":
                    if (Utils.isAvilible(context, "com.UCMobile")) {
                        openUrl("com.UCMobile");
                    } else {
                        Utils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case "2":
                    if (Utils.isAvilible(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt");
                    } else {
                        Utils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (Utils.isAvilible(context, "com.android.chrome")) {
                        openUrl("com.android.chrome");
                    } else {
                        Utils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }
        }
    }

    private void openUrl(String packageName) {
        // Opens the browser's current URL, not the argument, in the given package. It resolves the
        // package's VIEW activity and then names that class explicitly in the intent.
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(browser.getUrl()));
        intent.setPackage(packageName);
        ComponentName componentName = intent.resolveActivity(pm);
        String className = componentName.getClassName();
        intent.setClassName(packageName, className);
        startActivity(intent);
    }

    @Override
    public void controlNavigatorLayout(final String flag) {
        if (isNav && mNavigateLayout != null) {
            mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("0")) {
                            mNavigateLayout.setVisibility(View.GONE);
                        } else {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mNavigateLayout.getVisibility() == View.GONE) {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNavigateLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }

    }

    @Override
    public void controlBottomTabLayout(String flag) {
        if (getResources().getBoolean(R.bool.is_bottom_menu)) {
            mMainActivity.controlBottomTabLayout(flag);
        }
    }

    @Override
    public void controlLeftMenuLayout(String state) {
        if (getResources().getBoolean(R.bool.is_left_menu)) {
            // Only "1" opens and "0" closes the menu; other states are ignored.
            if ("1".equals(state)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(state)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }

    @Override
    public void getLocationResult(String callback) {
        callbackLocation = callback;
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(5000)
                .setRequestLevel(3);
        mLocationManager.requestLocationUpdates(request, listener);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only hits of image type open the sheet. Returning false leaves the long press
        // unconsumed.
        WebView.HitTestResult htr = browser.getHitTestResult();
        if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            String imgUrl = htr.getExtra();
            showWindow(imgUrl);
        }
        return false;
    }

    @MainThread
    public void onEventMainThread(String s) {
        if (s.equals("clearCache")) {
            OverrideUrlUtils.cleanCache(context, browser);
        }
        if (s.equals("qrzxing")) {
            if (!Utils.filter()) {
                OverrideUrlUtils.qrcoderWithCallback(context);
            }
        }

        if (s.equals("share")) {
            if (!Utils.filter()) {
                getShare();
            }
        }
        if (s.equals("goForward") && browser.canGoForward()) {
            browser.goForward();
        }
        if (s.equals("goBack") && browser.canGoBack()) {
            browser.goBack();
        }
        if (s.equals("reload")) {
            browser.reload();
        }

        if (s.startsWith("http")) {
            mMainActivity.closeLeftMenu();
            browser.loadUrl(s);
        }
        // Share outcomes reach the page as shareCallback('0') for failure and shareCallback('1')
        // for success.
        if (s.equals("shareLose")) {
            browser.loadUrl("javascript:shareCallback('0')");
        }
        if (s.equals("shareSuccess")) {
            browser.loadUrl("javascript:shareCallback('1')");
        }
        // splashOk1 and guideOk1 show the loading view only during the first load in progressType
        // "1", which covers the case the page-start listener skips; splashOk2 does nothing.
        if (s.equals("splashOk1")) {
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty(progressType) && progressType.equals("1")) {
                loadingView.show();
            }
        } else if (s.equals("splashOk2")) {

        } else if (s.equals("guideOk1")) {
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty(progressType) && progressType.equals("1")) {
                loadingView.show();
            }
        }
    }


    // 导航栏按钮功能

    private void getFunction(String function) {
        // Function codes from resources: 0 share, 1 scan QR, 2 about screen, 3 clear cache, 4
        // external browser, 5 forward, 6 back, 7 reload, 8 quit, 9 open left menu. Other codes do
        // nothing.
        switch (function) {
            case "0":
                getShare();
                break;
            case "1":
                OverrideUrlUtils.qrcoderWithCallback(getContext());
                break;
            case "2":
                Intent intentAbout = new Intent(context, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case "3":
                OverrideUrlUtils.cleanCache(context, browser);
                break;
            case "4":
                onAwakeOtherBrowser(browser.getUrl());
                break;
            case "5":
                if (browser.canGoForward()) {
                    browser.goForward();
                }
                break;
            case "6":
                if (browser.canGoBack()) {
                    browser.goBack();
                }
                break;
            case "7":
                browser.reload();
                break;
            case "8":
                mMainActivity.quit();
                break;
            case "9":
                mMainActivity.openLeftMenu();
                break;
        }
    }

    private void getShare() {
        // The description falls back to the page title when empty. The share item also carries an
        // image of the current browser from Utils.saveCurrentImage and the current URL.
        String browserTitle = browser.getTitle();
        String content = browser.description;
        if (TextUtils.isEmpty(content)) {
            content = browserTitle;
        }
        String targetUrl = browser.getUrl();
        ShareItem shareItem = new ShareItem(browserTitle, content, Utils.saveCurrentImage(browser, context), targetUrl);
        OverrideUrlUtils.share(context, shareItem, 0);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus only if registered, stops location updates when a manager
        // exists, and ends any timeout thread.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
        TimingStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks once per second. Progress 100 stops quietly. With thresholds 10 and 20, a page stuck
     * at 50 percent triggers the timeout message when timer reaches 10, and one stuck at 80
     * percent triggers it at 20.
     */
    public class LoadThread extends Thread {

        public void run() {
            Thread t = Thread.currentThread();
            // Thread.run with no Runnable does nothing; the work is the loop below.
            super.run();
            while (thread == t) {
                if (loadProgress == 100) {
                    TimingStop();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && timer >= loadingTime_100) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    // The counter is incremented before sleeping, so it tracks roughly elapsed
                    // seconds since start().
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the looper the handler was bound to. Message 1 shows a load-failed dialog whose
     * confirm button dismisses it and reloads. On the first load it also posts the pending update
     * check.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 加载超时
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                            browser.reload();
                        }
                    });
                    customDialog.show("数据加载失败", "取消", "重新加载");
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new CheckUpdate(1));
                        isFirstLoad = false;
                    }
                    break;
            }
        }
    }
}
