/*
 * Page effect that only resets rotation, scale and alpha, leaving the banner's own translation as
 * the sole movement. This also undoes any tilt left by the rotating transformer.
 */
package com.telvolio.webapp.banner.transformer;

import android.view.View;

import com.telvolio.webapp.banner.BGABanner;

/**
 * 默认切换效果：平移，不附加旋转、缩放和透明度变化
 */
public class DefaultPageTransformer implements BGABanner.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setAlpha(1);
    }
}
