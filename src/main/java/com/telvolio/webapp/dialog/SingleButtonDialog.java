/*
 * Non-cancelable dialog with a title, message, site line, signature and one button whose click
 * handler is supplied by the caller. The constructor inflates the layout and sets the message and
 * listener. show(...) fills all five texts before displaying.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvolio.kiujimw.R;

/**
 * 只有一个按钮的提示对话框（版本过低，不允许使用）
 */
public class SingleButtonDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvSite;
    private final TextView tvSign;
    private final Button btnOk;

    public SingleButtonDialog(Context context, String message, View.OnClickListener buttonListener) {
        super(context);
        // This has to be requested before content is set, which is why setContentView is the
        // constructor's last step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);
        tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) view.findViewById(R.id.tvDialogMessage);
        tvSite = (TextView) view.findViewById(R.id.tvDialogSite);
        tvSign = (TextView) view.findViewById(R.id.tvDialogSign);
        btnOk = (Button) view.findViewById(R.id.btnDialogOk);
        tvMessage.setText(message);
        btnOk.setOnClickListener(buttonListener);
        // Back presses and outside taps cannot close it, so it closes only when code such as the
        // button listener dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    public void show(String title, String message, String site, String sign, String buttonText) {
        tvTitle.setText(title);
        // The message given to the constructor is replaced here.
        tvMessage.setText(message);
        tvSite.setText(site);
        tvSign.setText(sign);
        btnOk.setText(buttonText);
        show();
    }
}
