/*
 * Left drawer menu for a host that must be MainActivity. onCreateView inflates the layout and sets
 * a background unless a zoom or move drawer style is on. onActivityCreated runs initView, which
 * sets up the header image and loads left_menu.json into a list. It also wires the About and
 * Clear-cache rows and can fetch a side advert over Retrofit. Row taps are dispatched by function
 * flag, either as EventBus strings or as direct MainActivity calls.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParseException;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.modes.Menus2;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.CircleImageView;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 左侧滑动菜单
 */
public class MenuLeftFragment extends BaseFragment {

	/**
	 * Set in onAttach by a cast, so attaching to any other activity throws a ClassCastException.
	 */
	private MainActivity mMainActivity;

	protected QuickAdapter<MenuItem2> adapter;
	private ListView listView;
	private LoginManage loginManage;
	/**
	 * Root of the inflated layout, kept for initView's helpers and for the advert callback.
	 */
	private View view;
	private TextView mTextViewAbout,mTextViewClearCache;
	private static final String TAG = "menuleftfragment";

	@Override
	protected void initView() {
		// The label fields are assigned a few lines below, but the adapter's row binding reads
		// them only when rows are drawn later.
		initTopImage();
		loadProperties();
		LinearLayout mLayoutAbout = (LinearLayout) view.findViewById(R.id.mLlAbout);
		LinearLayout mLayoutClearCache = (LinearLayout) view.findViewById(R.id.mLlClearCache);
		// When false, the Clear-cache row is hidden; its click listener is still attached below.
		boolean ifClearCache = getResources().getBoolean(R.bool.is_left_clear_cache);
		if (!ifClearCache){
			mLayoutClearCache.setVisibility(View.GONE);
		}
		mTextViewAbout = (TextView)view.findViewById(R.id.mTvAbout);
		mTextViewClearCache = (TextView)view.findViewById(R.id.mTvClearCache);
		mLayoutAbout.setOnClickListener(this);
		mLayoutClearCache.setOnClickListener(this);
		boolean ifLeftAd = getResources().getBoolean(R.bool.is_left_adve);
		if (ifLeftAd){
			loadLeftAdInfo();
		}
	}

	private void loadLeftAdInfo() {
		ServerAPI serverAPI = MainApplication.getServerAPI();
		final Context mContext = getActivity();
		// The request carries the advert API path from resources, this app's package name and the
		// position tag "sidead".
		Call<AdveMode> adveModeCall = serverAPI.getAdvInfo(mContext.getResources().getString(R.string.api_adve), Utils.getAppPackageName(mContext),"sidead");
		adveModeCall.enqueue(new Callback<AdveMode>() {
			@Override
			public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
				final AdveMode adveMode = response.body();
				// The advert is shown only for a non-null body whose code is "200". Otherwise, and
				// on failure, the view is left as the layout defines it.
				if (adveMode!=null && adveMode.getCode().equals("200")){
					Log.d(TAG, "onResponse: "+adveMode.toString());
					// The advert is one eighth of the screen height; for example, a screen height
					// of 1920 gives 240.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, Utils.screenHeight(context)/8);
					ImageView mImageViewAd = (ImageView)view.findViewById(R.id.mIvAdve);
					mImageViewAd.setVisibility(View.VISIBLE);
					mImageViewAd.setLayoutParams(params);
					String imgUrl = adveMode.getDatas().getAd_pic();
					// Captured by the click listener and passed to WebActivity as the "url" extra.
					final String targetUrl = adveMode.getDatas().getAd_url();
					try {
						Glide.with(mContext).load(imgUrl).into(mImageViewAd);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mImageViewAd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebActivity.class);
							Bundle extra = new Bundle();
							extra.putString("url", targetUrl);
							intent.putExtras(extra);
							startActivity(intent);
						}
					});
				}
			}

			@Override
			public void onFailure(Call<AdveMode> call, Throwable t) {

			}
		});
	}
	private void initTopImage() {
		boolean isTopImage = getResources().getBoolean(
				R.bool.is_left_menu_top_image);
		LinearLayout layout_icon = (LinearLayout) view
				.findViewById(R.id.layout_icon);
		CircleImageView circleImageView = (CircleImageView) view
				.findViewById(R.id.imageView2);

		if (!isTopImage) {
			layout_icon.setVisibility(View.GONE);
		} else {
			boolean isTopImageCircle = getResources().getBoolean(
					R.bool.is_left_menu_top_image_circle);
			circleImageView.setCircleImageView(isTopImageCircle);
		}
	}

	@Override
	protected void initView(View v) {
	}

	private void loadProperties() {

		String json = Utils.readJsonFileFromAsset(getContext(), "left_menu.json");
		// An empty or unreadable asset throws here, and the exception leaves initView and
		// onActivityCreated.
		if (TextUtils.isEmpty(json)) throw new JsonParseException("left json exception");
		Menus2 menus2 = GsonUtils.jsonToBean(json, Menus2.class);
		final String textNormalColor = menus2.getTextNormalColor();//left text default color
		if (!TextUtils.isEmpty(textNormalColor)) Color.parseColor(textNormalColor);
		getResources().getDrawable(R.mipmap.right_indicator).mutate();
		listView = (ListView) getView().findViewById(R.id.listView);
		// An existing adapter is kept, and the items from the file are appended to it on each
		// call.
		if (adapter == null) {
			adapter = new QuickAdapter<MenuItem2>(getActivity(), R.layout.left_item) {

				@SuppressWarnings("deprecation")
				@Override
				protected void convert(BaseAdapterHelper helper, MenuItem2 menuItem) {
					helper.setText(R.id.text, menuItem.getName());
					TextView textView = helper.getView(R.id.text);
					View dView = helper.getView(R.id.ivDivider);
					ImageView moreIndicator = helper.getView(R.id.ivMoreIndicator);

					// A missing right icon uses INVISIBLE, so its space is kept; a missing divider
					// below uses GONE, so the divider takes no space.
					String rightIcon = menuItem.getRightIcon();
					if (TextUtils.isEmpty(rightIcon)) {//隐藏right icon
						moreIndicator.setVisibility(View.INVISIBLE);
					} else {
						moreIndicator.setVisibility(View.VISIBLE);//show
						moreIndicator.setImageResource(ResourcesUtil.getMipmapId(getContext(),rightIcon));
					}

					String divider = menuItem.getDivider();
					if (TextUtils.isEmpty(divider)) {
						dView.setVisibility(View.GONE);
					} else {
						dView.setVisibility(View.VISIBLE);
						// An unparseable divider colour is printed and leaves 0, which is fully
						// transparent.
						int dividerColor = 0;
						try {
							dividerColor = Color.parseColor(divider);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dView.setBackgroundColor(dividerColor);
					}

					String size = menuItem.getTextSize();
					if (!TextUtils.isEmpty(size)) {
						// Parsed as a float and applied in sp; a non-numeric value throws
						// NumberFormatException, which is not caught here.
						float fSize = Float.parseFloat(size);
						textView.setTextSize(fSize);
					}

					String textLocation = menuItem.getTextLocation();
					if (!TextUtils.isEmpty(textLocation)) {
						// "left" and unrecognised values leave the current gravity unchanged. Only
						// a missing value sets LEFT explicitly.
						switch (textLocation) {
							case "left":
								break;
							case "right":
								textView.setGravity(Gravity.RIGHT);
								break;
							case "center":
								textView.setGravity(Gravity.CENTER);
								break;
						}
					} else {//default left
						textView.setGravity(Gravity.LEFT);
					}

					//left text default normal color
					if (TextUtils.isEmpty(textNormalColor)){
						textView.setTextColor(Color.WHITE);
						mTextViewAbout.setTextColor(Color.WHITE);
						mTextViewClearCache.setTextColor(Color.WHITE);
					}else{
						textView.setTextColor(Color.parseColor(textNormalColor));
						mTextViewAbout.setTextColor(Color.parseColor(textNormalColor));
						mTextViewClearCache.setTextColor(Color.parseColor(textNormalColor));
					}

					// Style 1 loads the iconNormal mipmap into the left icon and style 3 hides it.
					// Other styles leave that view as the layout defines it.
					if (menuItem.getStyle() == 1) {//show left icon
						Drawable leftDrawable = ContextCompat.getDrawable(context,ResourcesUtil.getMipmapId(context,menuItem.getIconNormal()));
						ImageView leftMenuIcon = helper.getView(R.id.ivLeftMenuIcon);
						leftMenuIcon.setImageDrawable(leftDrawable);
					}

					if (menuItem.getStyle() == 3) {//gone left icon
						helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.GONE);
					}
				}
			};
		}
		adapter.addAll(menus2.getItems());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				MenuItem2 item = adapter.getItem(position);
				Intent intentAbout = null;
				// Flags 0–8 map to fixed actions. Flags 5–7 also close the drawer after posting,
				// while the others leave it as it is. Any other flag posts the item's URL string
				// itself; for example, flag 9 with a URL posts that URL. An empty URL does
				// nothing.
				int flag = item.getFunctionFlag();
				switch (flag) {
					case 0://分享功能
						EventBus.getDefault().post("share");
						break;
					case 1://二维码
						EventBus.getDefault().post("qrzxing");
						break;
					case 2://关于
						intentAbout = new Intent(context, AboutActivity.class);
						startActivity(intentAbout);
						break;
					case 3://清除缓存
						EventBus.getDefault().post("clearCache");
						break;
					case 4://浏览器打开
						mMainActivity.openBrowser();
						break;
					case 5://前进
						EventBus.getDefault().post("goForward");
						mMainActivity.closeLeftMenu();//关闭左抽屉菜单
						break;
					case 6://后退
						EventBus.getDefault().post("goBack");
						mMainActivity.closeLeftMenu();//关闭左抽屉菜单
						break;
					case 7://刷新
						EventBus.getDefault().post("reload");
						mMainActivity.closeLeftMenu();//关闭左抽屉菜单
						break;
					case 8://退出
						mMainActivity.quit();
						break;
					default://加载url
						if (!TextUtils.isEmpty(item.getUrl())) {
							EventBus.getDefault().post(item.getUrl());
						}
						break;
				}
			}
		});
	}

	/**
	 * The JavaScript callbacks from the base interface do nothing in this menu.
	 */
	@Override
	public void onCreenOrientation(String orientation) {

	}

	@Override
	public void onAwakeOtherBrowser(String url) {

	}

	@Override
	public void controlNavigatorLayout(String flag) {

	}

	@Override
	public void controlBottomTabLayout(String flag) {

	}

	@Override
	public void controlLeftMenuLayout(String state) {

	}

	@Override
	public void getLocationResult(String callback) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_left_menu, container, false);

		//导航抽屉样式
		boolean IfZoom = getResources().getBoolean(R.bool.is_left_menu_zoom);
		boolean IfMove = getResources().getBoolean(R.bool.is_left_menu_move);

		// A background is set only when neither drawer style is on. Index 0 of main_backgroud is a
		// colour string and is used when non-empty. Otherwise index 1 is treated as a mipmap name.
		// Example: ["", "bg"] uses mipmap "bg", and ["#000000", "bg"] uses black.
		if (!(IfZoom || IfMove)) {
			String[] leftMenuRes = getResources().getStringArray(R.array.main_backgroud);
			if (TextUtils.isEmpty(leftMenuRes[0])) {
				view.setBackgroundResource(ResourcesUtil.getMipmapId(getActivity(), leftMenuRes[1]));
			} else {
				view.setBackgroundColor(Color.parseColor(leftMenuRes[0]));
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs before the base sets context. Code inside it reads context only in
		// callbacks that fire later: row binding and the advert response.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		// The base implementation is empty; this override handles only the About and Clear-cache
		// rows.
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
			case R.id.mLlAbout:
				intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.mLlClearCache:
				EventBus.getDefault().post("clearCache");
				break;

			default:
				break;
		}

	}

}
