// Stand-in for the com.momo.zxing scanner's CaptureActivity (not served). The camera's frame is the image file named
// by the system property "zxing.frame"; the QR code in it is decoded with zxing core. It finishes with RESULT_OK and
// the extras "callback" (as given in the starting Intent) and "data" (the text), or with RESULT_CANCELED and no Intent
// when there is no frame or no code in it.
package com.momo.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.momo.zxing.utils.QRCodeUtil;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String frame = System.getProperty("zxing.frame");
        String text = frame == null ? null : QRCodeUtil.decode(BitmapFactory.decodeFile(frame));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("callback", getIntent().getStringExtra("callback"));
            data.putExtra("data", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
