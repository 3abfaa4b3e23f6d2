/*
 * Downloads an image URL to a file on a new thread, then posts to the main thread either to pass
 * the file's absolute path to the listener or to show a failure toast. The file name is the
 * current time in milliseconds plus the extension that Utils.imageExtension gives for the URL.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 长按保存网页图片: 在后台线程下载,在主线程回调保存路径
 */
public class DownPicUtil {

    public interface DownFinishListener {
        void getDownPath(String savedPath);
    }

    public static void downPic(final Context context, final String imageUrl, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // App-specific external storage is tried first; getExternalFilesDir returns null
                // when shared storage is not available, and then internal files storage is used.
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir == null) {
                    dir = context.getFilesDir();
                }
                dir.mkdirs();
                final File file = new File(dir, System.currentTimeMillis() + Utils.imageExtension(imageUrl));
                final boolean ok = Utils.downloadFile(imageUrl, file);
                // The result goes through the main looper so that the listener and the toast can
                // touch the UI; on failure the listener is not called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.getDownPath(file.getAbsolutePath());
                        } else {
                            Utils.showToast(context, "图片保存失败");
                        }
                    }
                });
            }
        }).start();
    }
}
