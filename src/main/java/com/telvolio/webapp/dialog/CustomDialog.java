/*
 * A confirmation dialog with an optional title, a message and two buttons. The constructor
 * inflates the layout, sets the texts and wires the buttons once. The show variants then switch
 * the title, message and left button between visible and gone on that same instance before calling
 * show(). show() sizes the window to 85% of the screen's shorter side.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvolio.kiujimw.R;

/**
 * 两个按钮的确认对话框（左：取消，右：确定）
 */
public class CustomDialog extends Dialog {
    /**
     * Views from the inflated layout. Each show variant changes their text and visibility, so
     * whatever one call sets carries over to the next call on the same dialog.
     */
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final Button btnLeft;
    private final Button btnRight;

    public CustomDialog(Context context, String message, View.OnClickListener leftListener,
                        View.OnClickListener rightListener) {
        this(context, message, "取消", "确定", leftListener, rightListener);
    }

    public CustomDialog(Context context, String message, String leftText, String rightText,
                        View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        // Window features have to be requested before content is added, so this runs ahead of
        // setContentView at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the layout's own root size is ignored. The width comes
        // only from resetSize.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) view.findViewById(R.id.tvDialogMessage);
        btnLeft = (Button) view.findViewById(R.id.btnDialogLeft);
        btnRight = (Button) view.findViewById(R.id.btnDialogRight);
        // The title starts hidden. Only the show(title, ...) overloads make it visible.
        tvTitle.setVisibility(View.GONE);
        tvMessage.setText(message);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        if (leftListener == null) {
            // 未设置左按钮事件时，点击关闭对话框
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // A supplied listener replaces the default dismiss. Such a listener has to dismiss the
            // dialog itself if a left click should close it.
            btnLeft.setOnClickListener(leftListener);
        }
        // Set as given with no default. If rightListener is null, clicking the right button does
        // nothing and the dialog stays open.
        btnRight.setOnClickListener(rightListener);
        setContentView(view);
    }

    @Override
    public void show() {
        // resetSize runs after every show, including the ones the overloads trigger, so the width
        // follows the current screen metrics each time the dialog is shown.
        super.show();
        resetSize();
    }

    /**
     * 只显示标题和两个按钮
     */
    public void show(String title, String leftText, String rightText) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        // The message text from the constructor is kept but hidden. The four-argument overload
        // shows it again.
        tvMessage.setVisibility(View.GONE);
        btnLeft.setText(leftText);
        // The left button is made visible again in case an earlier showForced on this instance hid
        // it.
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setText(rightText);
        show();
    }

    /**
     * 显示标题、内容和两个按钮
     */
    public void show(String title, String leftText, String rightText, String message) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        btnLeft.setText(leftText);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setText(rightText);
        show();
    }

    /**
     * 强制操作：只显示内容和确定按钮
     */
    public void showForced(String message) {
        tvTitle.setVisibility(View.GONE);
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        // Only the left button is hidden. The right button keeps the text and listener it was
        // given earlier, and cancelability is not changed here.
        btnLeft.setVisibility(View.GONE);
        show();
    }

    /**
     * 按屏幕尺寸重新设置对话框宽度（横竖屏切换后调用）
     */
    public void resetSize() {
        Window window = getWindow();
        // Without a window there is nothing to size, so the call does nothing.
        if (window == null) {
            return;
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Using the shorter side gives the same width in portrait and landscape. For example, on a
        // 1080x1920 screen, 1080 * 0.85 = 918 px.
        lp.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
