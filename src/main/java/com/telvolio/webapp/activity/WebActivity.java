/*
 * Shows one web page in a Browser view, taken from the "url" extra, with an optional navigation
 * bar and a lazily inflated network error view. initView settles the window style before choosing
 * the layout, then wires three page listeners: page start shows loadingView, or the error view
 * when offline; page error shows the error view; page ready collects image URLs, hides the error
 * view and may take the page title. A long press on an image opens a bottom sheet to view, save or
 * scan it, and saved paths come back through handler so the file is added to the gallery.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.telvolio.webapp.utils.Utils;
import com.momo.zxing.utils.LongClickImage;
import com.tencent.smtt.sdk.WebView;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**加载显示网页url地址
 */
public class WebActivity extends BaseActivity implements LongClickImage.LongClickResult, View.OnLongClickListener {
    /**
     * Set once in initView; the listeners, onClick and showWindow all reach the page through it,
     * including its listimg list.
     */
    private Browser mBrower;
    private Bundle mBundle;
    private RelativeLayout mNavLayout;
    private BottomSheetDialog bottomSheetDialog;
    private ImageView mBackAction;//回退按钮
    private View mErrorView;//网络异常视图
    /**
     * Inflated at most once by netrworkErrorLayout; after that mErrorView is used instead.
     */
    private ViewStub mErrorLayout;
    private ImageView mErrorImage;
    private String mUrl;
    /**
     * Kept so the ready listener only replaces the bar title with the page title when no title was
     * passed in.
     */
    private String mStrTitle;//传入的标题
    private TextView mTitle;
    //将下载的图片插入相册
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String saveFileName = (String) msg.obj;
            String[] array = saveFileName.split("/");
            String fileName = array[array.length - 1];
            // If the file is missing, the exception is only printed, and the scan broadcast below
            // is still sent.
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), saveFileName, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //保存图片后发送广播刷新相册
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveFileName)));
        }
    };
    @Override
    public void initView() {
        super.initView();
        // requestWindowFeature must run before setContentView, so the window style is settled here
        // before the layout is chosen. This branch tests the NavBarAlpha string, while the layout
        // choice below tests alpha.
        if(Utils.isAlpha(getResources().getString(R.string.NavBarAlpha))){
            //全屏显示
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                // Lets the content lay out behind the status bar, whose color is then set from
                // stateBarColor; setStatusBarColor exists only from API 21, hence the version
                // check.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.stateBarColor));

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and 20 the bar can only be made translucent, so SystemBarTintManager
                // draws a colored view behind it instead.
                setTranslucentStatus(true);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                //使用颜色资源
                //（当SDK版本在4.4到5.0之间使用时，建议用TintManager类管理）
                tintManager.setTintColor(ContextCompat.getColor(this, R.color.stateBarColor));
            }
        }
        // The full layout is used whenever alpha passes Utils.isAlpha; the same test later applies
        // alpha to the bar background.
        if (Utils.isAlpha(alpha)){
            setContentView(R.layout.activity_web_full);
        }else{
            setContentView(R.layout.activity_web);
        }
        //浏览器视图
        mBrower = (Browser) findViewById(R.id.browser);
        mBrower.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
        //导航栏
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        //错误视图
        mErrorLayout = (ViewStub) findViewById(R.id.vsErrorLayout);
        //获取传入的参数
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        // Without extras, mUrl stays null and is passed to loadUrl as is.
        if (bundle != null)
            mUrl = bundle.getString("url");
        // When isNavLayout is false, mTitle and mBackAction stay null, which is why the ready
        // listener checks mTitle before use.
        if (!isNavLayout) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            mTitle = (TextView) findViewById(R.id.navTitle);
            // The title_text_size string must parse as a float; otherwise parseFloat throws and
            // initView stops here.
            float txtSize = Float.parseFloat(getResources().getString(R.string.title_text_size));
            mTitle.setTextSize(txtSize);
            mNavLayout.setBackgroundColor(mNavColor);
            // setAlpha takes 0 to 255, so alpha is parsed as an int; e.g. "128" makes the bar
            // background about half transparent.
            if (Utils.isAlpha(alpha))
                mNavLayout.getBackground().setAlpha(Integer.parseInt(alpha));
            //如果有传入的标题值，则直接设置
            mStrTitle = mIntent.getStringExtra("titleText");
            mTitle.setText(mStrTitle);
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            // The activity itself handles this click in onClick, by view id.
            mBackAction.setOnClickListener(this);
        }

        // onLongClick returns false, so the long click is never reported as consumed.
        mBrower.setOnLongClickListener(this);

        //加载url
        mBrower.loadUrl(mUrl);
        //页面加载开始监听
        mBrower.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser view, String url, Bitmap favicon) {
                // A result of 0 is taken as no connection; in that case the loading view is not
                // shown.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    netrworkErrorLayout();
                } else {
                    if (loadingView != null)
                        loadingView.show();
                }
            }
        });
        //页面错误监听
        mBrower.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser view, String url) {
                // Any load error hides the loading view and shows the error view, whatever the
                // network state.
                if (loadingView != null)
                    loadingView.dismiss();
                netrworkErrorLayout();
            }
        });
        //页面准备完毕监听
        mBrower.pageReadyListeners.add(new PageReadyListeners.PageReadyListener(){
            @Override
            public void run(Context context, Browser view, String url) {
                // listimg is replaced with an empty list before the script runs. The script hands
                // each img element's src to readImageUrl on the page object local_telvolio_obj,
                // and showWindow later reads this list.
                view.listimg = new ArrayList<String>();//获取当前页面的图像
                view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {javascript:local_telvolio_obj.readImageUrl(objs[i].src);  }})()");
                if (loadingView != null)
                    loadingView.dismiss();
                //重新加载成功时，将错误视图隐藏掉
                if(view.isShown()){
                    if (mErrorView != null)
                        mErrorView.setVisibility(View.GONE);
                }
                //传入的标题为空时，显示网页自身的标题
                if (TextUtils.isEmpty(mStrTitle)) {
                    String title = view.getTitle();
                    if (mTitle != null)
                        mTitle.setText(title);
                }
            }
        });
    }

    //网络错误显示
    private void netrworkErrorLayout() {
        // ViewStub.inflate may only be called once, so the inflated view and its reload listener
        // are kept, and later calls just make the view visible again.
        if (mErrorView == null) {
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
                onBackPressed();
                break;
            case R.id.imgReload:
                // Reloading fires the listeners again: success hides the error view in the ready
                // listener, and failure shows it again.
                mBrower.setVisibility(View.VISIBLE);
                mBrower.reload();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onDestroy dismiss the loading view, null-checked because loadingView
        // may be unset.
        if (loadingView != null)
            loadingView.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null)
            loadingView.dismiss();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // super.onBackPressed runs first, then the count from ScreenManager picks the exit path.
        // With exactly one entry, MainActivity is started before this finishes; with zero or more
        // than one, it only finishes; a negative count matches neither branch.
        int num = ScreenManager.getScreenManager().getActivityListSize();
        if(num == 1){
            Intent mainIntent=new Intent(this,MainActivity.class);
            startActivity(mainIntent);
            finish();
        }else if(num > 1 || num == 0){
            finish();

        }
    }
    @Override
    public void getResult(String s) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Only image hits open the sheet. For IMAGE_TYPE, getExtra holds the image URL, which
        // showWindow uses for viewing, saving and QR scanning.
        WebView.HitTestResult htr = mBrower.getHitTestResult();
        if (htr.getType()==WebView.HitTestResult.IMAGE_TYPE) {
            showWindow(htr.getExtra());

        }
        return false;
    }

    private void showWindow(String strImgPath) {
        // A new dialog is built on every call and replaces the previous reference in
        // bottomSheetDialog.
        bottomSheetDialog = new BottomSheetDialog(this);
        final View bottomView = LayoutInflater.from(this).inflate(R.layout.longclick_dialog, null);
        //整个dialog布局
        bottomSheetDialog.setContentView(bottomView);
        bottomView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        //查看图片
        bottomView.findViewById(R.id.seeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动查看图片页
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("list_image",mBrower.listimg);
                // The index is the pressed image's position in listimg, e.g. 1 for "b" in
                // ["a","b"]. It is 0 when the list is null and -1 when the URL is not in it.
                bundle.putInt("index", mBrower.listimg == null ? 0 : mBrower.listimg.indexOf(strImgPath));
                intent.putExtra("bundle",bundle);
                intent.setClass(WebActivity.this, ViewPagerActivity.class);
                startActivity(intent);
                bottomSheetDialog.dismiss();
            }
        });
        //保存图片
        bottomView.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存图片
                DownPicUtil.downPic(WebActivity.this, strImgPath, new DownPicUtil.DownFinishListener() {
                    @Override
                    public void getDownPath(String savedPath) {
                        Utils.showToast(WebActivity.this, "图片路径：" + savedPath);
                        Message msg = Message.obtain();
                        msg.obj = savedPath;
                        handler.sendMessage(msg);
                    }
                });
                bottomSheetDialog.dismiss();
            }
        });
        //识别二维码
        if(!getResources().getBoolean(R.bool.is_qcode))
            bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);

        bottomView.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LongClickImage is given this activity as its LongClickResult, so its result
                // arrives in getResult.
                new LongClickImage(WebActivity.this,strImgPath,WebActivity.this);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // design_bottom_sheet is the container the support library wraps the content in;
                // STATE_EXPANDED shows the whole sheet rather than its peek height.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);// 完全展开
            }
        });
        if (bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
        else
            bottomSheetDialog.show();
    }
}
