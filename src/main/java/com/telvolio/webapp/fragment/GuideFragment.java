/*
 * Shows the start-up guide as a full-screen dialog. It pages through images named in the
 * guide_images array, and the final page uses its own layout with a button. The enterType resource
 * decides whether the guide closes through that button, through touching the last page, or both.
 * Closing the guide posts a CheckUpdate(0) event and then the string "guideOk1" on EventBus. The
 * back key finishes the hosting activity.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.banner.BGABanner;
import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends DialogFragment implements View.OnClickListener,BGABanner.OnLastItemTouch {

    //欢迎界面
    private BGABanner bannerView;

    /**
     * Replaced in initView by the enterType resource. "0" enables both the button and last-page
     * touch, "1" only the button, "2" only the touch, and any other value enables neither.
     */
    private String enterType = "0";

    public GuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Back finishes the whole hosting activity rather than only this dialog, and returns true
        // to consume the key. Other keys are not handled here.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    result = true;
                }
                return result;
            }
        });
        return inflater.inflate(R.layout.activity_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initView needs getView(), which is set
        // only after onCreateView returns.
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it is in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);//true点击外部后消失
    }

    public void initView() {
        enterType = getResources().getString(R.string.enterType);
        bannerView = (BGABanner) getView().findViewById(R.id.banner_splash_pager);
        // enterType must be read before the page loop below, because getLastPageView reads it to
        // decide whether to wire the button.
        if (enterType.equals("0") || enterType.equals("2")){
            bannerView.setOnLastItemTouch(this);
        }
        bannerView.setTransitionEffect(BGABanner.TransitionEffect.Rotate);
        bannerView.setPageTransformer(new DefaultPageTransformer());
        bannerView.setPageChangeDuration(1000);
        List<View> views = new ArrayList<>();
        String[] guidImages = getResources().getStringArray(R.array.guide_images);
        // Only the last name gets the special layout. Example: three names give two plain
        // ImageViews and then the last-page layout. A single name gives only the last-page layout,
        // and an empty array adds no pages.
        for (int i = 0; i < guidImages.length; i++) {
            if (i == guidImages.length - 1) {
                views.add(getLastPageView(ResourcesUtil.getMipmapId(getActivity(),guidImages[i])));
            } else {
                views.add(getPageView(ResourcesUtil.getMipmapId(getActivity(),guidImages[i])));
            }
        }
        bannerView.setViews(views);

    }

    @Override
    public void onClick(View view) {
        // This listener is set only on the last page's button, so any click here closes the guide.
        myDismiss();
    }

    /**
     * 中间切换图片样式
     */
    private View getPageView(@DrawableRes int resid) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resid);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * 最后一张视图，可根据需求来定制
     */
    private View getLastPageView(@DrawableRes int resid) {
        // The final page is inflated with no parent and shows the image behind a button with id
        // btn_last_main.
        View lastPageView = getActivity().getLayoutInflater().inflate(R.layout.bannerview_last, null);
        ImageView imageView = (ImageView) lastPageView.findViewById(R.id.img_last);
        imageView.setImageResource(resid);
        if (enterType.equals("0") || enterType.equals("1")) {
            lastPageView.findViewById(R.id.btn_last_main).setOnClickListener(this);
        }
        return lastPageView;
    }

    /**
     * 触摸最后一页时关闭引导页
     */
    @Override
    public void onLastTouch() {
        myDismiss();
    }

    public void myDismiss(){
        dismiss();
        // The events are posted after dismiss(), in this order: the update check first, then
        // "guideOk1".
        EventBus.getDefault().post(new CheckUpdate(0));
        EventBus.getDefault().post("guideOk1");
    }
}
