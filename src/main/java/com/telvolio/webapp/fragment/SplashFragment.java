/*
 * Full-screen, non-cancelable splash dialog that chooses between a first-run guide, a cached
 * advertisement and closing, all timed by Handler delays. onStart reads the saved version code,
 * the resource flags and the display time, may show the ad at once, then schedules redirectByTime
 * and starts the ad download service when a network is reported. Every exit goes through dismiss,
 * which posts EventBus events for an update check and for splash completion, then saves the
 * current version code so the next launch counts as a repeat run. The static delayTime is shared
 * by all instances and is changed in onStart.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SplashFragment extends DialogFragment implements View.OnClickListener {

	private Context context;
	private View adveView;
	/** 广告显示时间 */
	private Long adveShowTime = delayTime;
	private boolean isAdve;//应用是否需要广告
	private int mIsfirst;//上次运行时记录的版本号
	private String adveURL;//后台接口地址



	/** 控制是否显示引导页 */
	private boolean mIsGuidImages;
	//版权信息相关
	private boolean is_copyright;


    /**
     * 跳过广告
     */
    private TextView mSkip;
    /** 广告图片 */
    private ImageView mAdveImage;
    /** 介绍 */
    private TextView tv_about;
    private AdveMode adveMode;
    /** 加载时间 */
    public static long delayTime= 3000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		return inflater.inflate(R.layout.activity_splash, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adveView = view.findViewById(R.id.welcomeWithAdv);
		mAdveImage=(ImageView) view.findViewById(R.id.ivAdvertisement);
		mAdveImage.setOnClickListener(this);
		tv_about=(TextView) view.findViewById(R.id.tv_about);
        mSkip=(TextView) view.findViewById(R.id.btnSkip);
        mSkip.getBackground().setAlpha(100);
        mSkip.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		setCancelable(false);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// 0 is the default when no version code was ever saved, which marks the very first launch.
		mIsfirst=(Integer) SPUtils.get(getActivity(), "isfirst", 0);
		// 从配置文件中获取启动页显示时间
		String startTime = getResources().getString(R.string.start_page_time);
		if (!TextUtils.isEmpty(startTime)) {
			// The resource is in seconds, so "3" becomes 3000 ms; a non-numeric value throws
			// NumberFormatException here.
			delayTime = Integer.parseInt(startTime) * 1000;
		}
		mIsGuidImages = getResources().getBoolean(R.bool.is_guid_images);
		isAdve = getResources().getBoolean(R.bool.is_adve);//应用是否需要广告
		is_copyright = getResources().getBoolean(R.bool.is_copyright);
		
		if (is_copyright) {
			String versionName = Utils.longVersionName(context);
			String inside_version_code = getResources().getString(
					R.string.inside_version_code);
			String cop = getResources().getString(R.string.copyright) + " V"
					+ versionName + inside_version_code;
			tv_about.setText(cop);
		}
		// Ad type "1" shows the ad during the splash itself, and only on a repeat launch of the
		// same version; the wait then grows by adveShowTime, e.g. 3000 + 3000 = 6000 ms before
		// redirectByTime fires.
		if (isAdve&&getResources().getString(R.string.adveType).equals("1")) {
			if (Utils.longVersionCode(context) == mIsfirst) {
				showAdve();
				delayTime=delayTime+adveShowTime;
			}
		}
		redirectByTime();
		adveURL=getResources().getString(R.string.api_adve);//后台的接口地址
		// Any nonzero network result starts the download; startDownloadAdveService repeats this
		// check and also requires isAdve.
		if (Utils.isNetworkAvailable(context) != 0) {
			startDownloadAdveService();
		}
	}

    /**
     * 根据时间进行相应跳转
     */
    private void redirectByTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            // A version code different from the saved one means a first install or an upgrade, so
            // the guide path is taken, and only while the fragment is resumed.
            if (Utils.longVersionCode(context) != mIsfirst) {
            	if (isResumed()) {
            		showGuide();
				}
            }else {
            	// A null activity means the fragment is detached, and getResources below would
            	// fail.
            	if (getActivity()!=null) {
            		//判断是否需要广告
            		if (isAdve&&getResources().getString(R.string.adveType).equals("0")) {
            			showAdve();
            		}else {
        				dismiss();	
        			}
            	}
			}
            }
        }, delayTime);
    }

    /**
     * 设置广告图片
     */
    private void showAdve() {
        // No cached image name, or ads turned off, ends the splash at once.
        if (TextUtils.isEmpty((String)SPUtils.get(getActivity(), "advName", ""))||!isAdve) {
        	dismiss();	
		}else {
			String cacheImageName = (String)SPUtils.get(getActivity(), "advName", "");
			// The image is read from the external cache directory, which must exist and be
			// mounted; any other storage state dismisses.
			if (context.getExternalCacheDir() != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(context.getExternalCacheDir()))) {
				String path = context.getExternalCacheDir().getAbsolutePath();
				try {
					File imgFile = new  File(path + File.separator + cacheImageName);
					if (!imgFile.exists()) {
						dismiss();	
					}else {
						Glide.with(context).load(imgFile).fitCenter().into(mAdveImage);
						String advString=(String) SPUtils.get(context, "advObject", "");
						mSkip.setVisibility(View.VISIBLE);
						// Without the serialized ad object the image still shows, but adveMode
						// stays null, so image clicks are ignored and no timed dismissal is
						// scheduled from here.
						if (!TextUtils.isEmpty(advString)) {
							adveMode = (AdveMode) ObjectSerializer.deserialize(advString);
							// Takes the ad delay from the cached object; startShowAdve uses it
							// directly as milliseconds.
							adveShowTime = adveMode.getDatas().getAd_delay_time();
							mSkip.setVisibility(View.VISIBLE);
							if (getResources().getString(R.string.adveType).equals("0")) {
								startShowAdve();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismiss();
				}
			} else {
				dismiss();
			}
			
		}
    }


    /**
     * 启动 下载请求广告进程
     */
	private void startDownloadAdveService() {
		if (Utils.isNetworkAvailable(context) != 0) {
			if (isAdve) {
				DownloadAdveService.startDownloadAdve(context);
			}
		}
	}

	/**
	 * 显示 引导页
	 */
	public void showGuide() {
		// The splash itself closes 1000 ms later whether or not a guide dialog was shown.
		if (mIsGuidImages) {
			GuideFragment guide = new GuideFragment();
            guide.show(getFragmentManager(), "guideFragment");
		}
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}

        }, 1000);
	}

	@Override
	public void dismiss() {
		// Calls arriving after the fragment has been removed return here before touching
		// resources.
		if (!isAdded())
			return;
		boolean isGuidImages = getResources().getBoolean(R.bool.is_guid_images);
		// 自动检测更新
		if (!(mIsfirst == 0 && isGuidImages)) {
			EventBus.getDefault().post(new CheckUpdate(0));
		}
		// splashOk1 is posted for repeat runs of the same version or when guides are disabled;
		// otherwise it is not posted here.
		if ((Utils.longVersionCode(context) == mIsfirst) || !isGuidImages) {
			EventBus.getDefault().post("splashOk1");
		}

		// Recording the current version makes the next launch take the repeat-run path.
		SPUtils.put(getActivity(), "isfirst", Utils.longVersionCode(context));
		dismissAllowingStateLoss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}
	private void startShowAdve() {
		 new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();	
				}
			}, adveShowTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivAdvertisement:
			if (adveMode!=null) {
				// The ad's target URL is posted as a plain String event before closing.
				EventBus.getDefault().post(adveMode.getDatas().getAd_url());
				dismiss();
			}
			break;
		case R.id.btnSkip:
			synchronized (SplashFragment.class) {
				dismiss();
			}
			break;

		default:
			break;
		}
		
	}
}
