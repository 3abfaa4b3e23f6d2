/*
 * Full-window loading dialog that plays an animated GIF. The GIF's name is read from a string
 * resource, resolved to a mipmap id by ResourcesUtil, and loaded with Glide.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.utils.ResourcesUtil;

/**
 * 页面加载对话框
 */
public class LoadDialog extends Dialog {
    public LoadDialog(Context context) {
        super(context, android.R.style.Theme_Light_Panel);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.ivLoading);
        String loadingGif = context.getResources().getString(R.string.load_animation);
        Glide.with(context)
                .load(ResourcesUtil.getMipmapId(context, loadingGif))
                .asGif()
                .into(loadingImage);
        setContentView(view);
    }

    @Override
    public void dismiss() {
        // Only acts while the dialog is showing, so calling dismiss on a hidden dialog is a no-op.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
