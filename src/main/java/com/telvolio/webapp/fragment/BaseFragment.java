/*
 * Base fragment that reads navigation-bar, menu and loading settings from app resources and gives
 * subclasses a fixed start-up order. onCreate reads the bar and button flags before any view
 * exists. Subclasses inflate their own layout in onCreateView. onActivityCreated then stores the
 * activity as context, calls the initTitle and initData hooks, builds the optional loading dialog
 * and resolves the progress type. onPause closes that dialog if it is still open.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板方法设计模式,抽象Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,Browser.WebViewJavaScripteCallback {

	/**
	 * Null until onActivityCreated assigns the hosting activity, so code that runs before that
	 * point cannot use it.
	 */
	protected Context context;  //上下文
	protected View mRootView;	//布局
	protected TextView title;	//标题栏标题

	/**配置文件参数*/
	protected boolean isLoading;		//启动时是否显示加载对话框
	protected boolean isNav;			//是否显示顶部导航栏
	protected String controlHidenNavBar;//顶部导航栏行为
	protected boolean isNavMenu;		//是否显示导航栏菜单按钮
	protected NavMenuConfig mNavMenuConfig;//顶部导航栏分享和二维码功能
	protected boolean isSQCode;			//是否显示二维码按钮
	protected boolean isShare;			//是否显示分享按钮
	protected String alpha;				//顶部导航栏透明度
	protected String loadGifName;		//启动加载动画显示图片名称
	/**
	 * Created only when is_loading is true; otherwise it stays null, which is why onPause checks
	 * for null.
	 */
	protected LoadDialog loadingView;	//自定义加载对话框
	/**
	 * Text of the resource named "loadType", or "1" when no resource with that name exists.
	 */
	protected String progressType;		//加载进度状态


	@Override
	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assigned before initTitle and initData so that subclass overrides of those hooks can use
		// context.
		context = getActivity();

		initTitle();	//初始化顶部导航栏
		initData();

		isLoading = getResources().getBoolean(R.bool.is_loading);	//启动时是否加载对话框
		if (isLoading) {
			loadGifName = getResources().getString(R.string.load_animation);//加载进度条动画名称
			loadingView = new LoadDialog(context);//初始化自定义加载对话框
			//返回键交给Activity处理并关闭加载对话框
			loadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						((Activity) context).onBackPressed();
						loadingView.dismiss();
						result = true;
					}
					return result;
				}
			});
		}

		// Looks the string up by name; an id of 0 is treated as missing and the default "1" is
		// used.
		int loadType = ResourcesUtil.getStringId(context, "loadType");
		if (loadType != 0) {
			progressType = getResources().getString(loadType);
		} else {
			//默认方式
			progressType = "1";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in onCreate, which runs before onCreateView, so subclasses can use these flags
		// while building their views.
		isNav = getResources().getBoolean(R.bool.is_nav);//是否显示顶部导航栏;
		controlHidenNavBar = getResources().getString(R.string.controlHidenNavBar);//控制顶部导航栏显示在首页还是全局
		isNavMenu = getResources().getBoolean(R.bool.is_nav_menu);	//顶部菜单

		isShare = getResources().getBoolean(R.bool.is_share);//是否显示分享按钮
		isSQCode = getResources().getBoolean(R.bool.is_qcode);//是否显示二维码扫描按钮
		//顶部导航栏透明
		alpha = getResources().getString(R.string.NavBarAlpha);
	}

	//加载顶部菜单json文件数据,筛选分享(100)和二维码(200)菜单
	private void loadNavMenuDatas() {
		try {
			// When both buttons are off, the asset is never read and mNavMenuConfig stays null.
			if (isShare || isSQCode) {
				String json = Utils.readJsonFileFromAsset(getActivity(), "nav_menu.json");
				mNavMenuConfig = GsonUtils.jsonToBean(json, NavMenuConfig.class);

				//按配置保留分享和二维码菜单
				List<NavMenuConfig.NavigtionMenu> newData = new ArrayList<NavMenuConfig.NavigtionMenu>();
				// Keeps only ids 100 (share) and 200 (QR code), each gated by its own flag.
				// Example: ids 100, 200 and 300 with isShare true and isSQCode false leave only
				// 100.
				for (NavMenuConfig.NavigtionMenu menu : mNavMenuConfig.getNavigtionMenu()){
					int id = menu.getId();
					if (id == 100){
						if (isShare) {
							newData.add(menu);
						}
					}else if (id == 200){
						if (isSQCode) {
							newData.add(menu);
						}
					}
				}
				// The config's own list is emptied and refilled in place, so anything holding that
				// list sees the filtered entries.
				mNavMenuConfig.getNavigtionMenu().clear();
				mNavMenuConfig.getNavigtionMenu().addAll(newData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base class calls neither initView overload; each subclass decides which one to use and
	 * when.
	 */
	protected abstract void initView(View view);

	protected abstract void initView();

	/**
	 * Empty default, called from onActivityCreated right after initTitle.
	 */
	protected void initData() {


	}

	@Override
	public void onClick(View v) {
	}

	protected void initTitle() {
	}

	public void onPause() {
		super.onPause();
		// The null check is needed because the dialog exists only when is_loading is true.
		if (loadingView != null && loadingView.isShowing()) {
			loadingView.dismiss();
		}
	}



}
