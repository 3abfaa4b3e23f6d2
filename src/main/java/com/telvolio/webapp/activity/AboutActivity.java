/*
 * Shows the app's about screen. BaseActivity.onCreate calls initView, which inflates the layout,
 * hides or styles the navigation bar according to flags the base class has already loaded, and
 * writes the version text. Clicks on the back icon reach onClick, which closes the screen.
 */
package com.telvolio.webapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

/**
 * @描述: 关于
 */

public class AboutActivity extends BaseActivity {
    private Bundle mBundle;
    private String mStrTitle = "关于";
    private RelativeLayout mNavLayout;
    private TextView mTitle;
    private ImageView mBackAction;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);
        mTitle = (TextView) findViewById(R.id.navTitle);
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);

        if (!isNavLayout) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            // title_text_size is stored as a string resource and parsed to a float, which
            // setTextSize treats as sp.
            float txtSize = Float.parseFloat(getResources().getString(R.string.title_text_size));
            mTitle.setTextSize(txtSize);
            mNavLayout.setBackgroundColor(mNavColor);
            mTitle.setText(mStrTitle);
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            // The back icon is looked up by the mipmap name held in nav_back_icon rather than a
            // fixed resource id.
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            mBackAction.setOnClickListener(this);
        }



        TextView tv_code = (TextView) findViewById(R.id.tv_code);
        // mcontext is assigned in BaseActivity.onCreate before initView runs, so it is already set
        // here.
        String versionName = Utils.longVersionName(mcontext);
        String inside_version_code = getResources().getString(R.string.inside_version_code);
        // Example: version name 1.2.0 with inside_version_code build7 gives " V1.2.0build7", with
        // a leading space and no separator.
        String about = " V" + versionName + inside_version_code;
        tv_code.setText(about);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
