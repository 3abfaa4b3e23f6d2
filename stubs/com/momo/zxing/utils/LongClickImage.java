// Stand-in for the com.momo.zxing library's LongClickImage (not served): loads the long-pressed image (http(s) URL,
// file:// URL or file path) off the main thread, decodes its QR code with zxing core and calls getResult(text) on
// the main thread, or shows "未识别到二维码" when there is none.
package com.momo.zxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LongClickImage {

    public interface LongClickResult {
        void getResult(String s);
    }

    public LongClickImage(final Context context, final String imageUrl, final LongClickResult result) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = QRCodeUtil.decode(loadBitmap(imageUrl));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            result.getResult(text);
                        } else {
                            Toast.makeText(context, "未识别到二维码", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap loadBitmap(String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            InputStream in = null;
            try {
                in = new URL(imageUrl).openStream();
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        String path = imageUrl.startsWith("file://") ? Uri.parse(imageUrl).getPath() : imageUrl;
        return BitmapFactory.decodeFile(path);
    }
}
