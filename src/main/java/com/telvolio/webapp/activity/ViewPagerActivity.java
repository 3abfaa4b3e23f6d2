/*
 * Shows a list of image URLs full screen in a BGABanner, starting at a chosen page. The URLs and
 * start index come from the intent's "bundle" extra, under the keys "list_image" and "index". Each
 * URL is loaded by Glide into its own fit-center ImageView page.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.banner.BGABanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看网页中的图片
 */
public class ViewPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        BGABanner banner = (BGABanner) findViewById(R.id.banner_images);

        ArrayList<String> images = null;
        int index = 0;
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without the bundle or the list, the banner gets no pages and stays empty; setCurrentItem
        // then returns early.
        if (bundle != null) {
            images = bundle.getStringArrayList("list_image");
            index = bundle.getInt("index", 0);
        }

        List<View> views = new ArrayList<>();
        if (images != null) {
            for (String url : images) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(this).load(url).into(imageView);
                views.add(imageView);
            }
        }
        // setViews resets to page 0, so the index must be applied after it. An out-of-range index
        // is clamped: for example, 7 with 3 images shows page 2.
        banner.setViews(views);
        banner.setCurrentItem(index);
    }
}
