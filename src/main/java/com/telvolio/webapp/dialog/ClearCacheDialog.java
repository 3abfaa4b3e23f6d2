/*
 * Builds a loading dialog on a light panel theme that plays an animated GIF with a fixed "please
 * wait" cleanup message. A touch outside closes it. dismiss only acts when the dialog is showing,
 * so calling it again does nothing.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.utils.ResourcesUtil;

public class ClearCacheDialog extends Dialog {
    public ClearCacheDialog(Context context) {
        super(context, android.R.style.Theme_Light_Panel);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout,null);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.ivLoading);
        TextView loadText = (TextView) view.findViewById(R.id.load_text);
        loadText.setText("正在清理，请稍后...");
        // The string resource holds a mipmap name, which ResourcesUtil.getMipmapId turns into a
        // resource id; asGif makes Glide decode it as an animated GIF.
        String loadingGif = context.getResources().getString(R.string.clear_load_animation);
        Glide.with(context)
                .load(ResourcesUtil.getMipmapId(context,loadingGif))
                .asGif()
                .into(loadingImage);
        setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    @Override
    public void dismiss() {
        if (isShowing()){
            super.dismiss();
        }
    }
}
