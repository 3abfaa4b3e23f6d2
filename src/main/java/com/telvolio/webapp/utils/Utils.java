/*
 * Stateless static helpers for an Android app: network type, unit and Base64 conversion, asset and
 * package lookups, device id, permissions, duplicate-tap filtering and browser queries. Toasts and
 * clipboard writes go through runOnMainThread, so they can be called from any thread. The
 * image-saving helpers write into the directory from shareDir, and saveUrlImage uses
 * imageExtension and downloadFile for that. Streams are closed through closeQuietly in finally
 * blocks, so errors are logged and turned into "" or false instead of being thrown. The only
 * mutable state is lastFilterTime, which belongs to filter().
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Utils {

    /**
     * isNetworkAvailable 的返回值: 无网络
     */
    private static final int NETWORK_NONE = 0;
    /**
     * isNetworkAvailable 的返回值: 移动网络或其他非wifi网络
     */
    private static final int NETWORK_OTHER = 2;

    /**
     * filter() 的时间窗口(毫秒)
     */
    private static final long FILTER_TIME = 500;
    /**
     * The time of the last accepted filter() call. It starts at 0, so the first call in a process
     * is always accepted. It is read and written only inside the synchronized filter().
     */
    private static long lastFilterTime;

    /**
     * 网络状态: 0 无网络, ConnectivityManager.TYPE_WIFI wifi, 2 其他网络
     */
    public static int isNetworkAvailable(Context context) {
        // The three possible results are 0, ConnectivityManager.TYPE_WIFI (which is 1) and 2, so
        // callers can compare the result directly with TYPE_WIFI.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityManager.TYPE_WIFI;
        }
        return NETWORK_OTHER;
    }

    /**
     * 是否为半透明的透明度值(0-254的整数)
     */
    public static boolean isAlpha(String alpha) {
        // The regex accepts only 1 to 3 digits, so signs are rejected and parseInt cannot
        // overflow. For example, "007" becomes 7 and returns true, "255" returns false, and "1000"
        // fails the regex.
        if (TextUtils.isEmpty(alpha) || !alpha.matches("\\d{1,3}")) {
            return false;
        }
        return Integer.parseInt(alpha) < 255;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 读取assets下的文件内容,失败返回""
     */
    public static String readJsonFileFromAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // closeQuietly also accepts null, which covers the case where open() threw before in
            // was assigned.
            closeQuietly(in);
        }
    }

    /**
     * 可在任意线程调用,在主线程显示
     */
    public static void showToast(final Context context, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String longVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the app's own package cannot be found.
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int longVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns 0 when the package lookup fails.
            return 0;
        }
    }

    /**
     * 设备号: IMEI,系统不允许读取时用ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // On Android O and later getImei is used, otherwise getDeviceId. If the phone
                // permission is missing, a SecurityException is thrown, caught and logged, and id
                // stays null.
                id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            // Falls back to ANDROID_ID when IMEI is unavailable or empty. The final null check
            // means the method never returns null.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * 下载网络图片到缓存目录,返回本地路径,失败返回""
     */
    public static String saveUrlImage(Context context, String url) {
        // The file name is fixed apart from its extension, so each download replaces the previous
        // one with the same extension. For example, ".../photo.PNG?x=1" is saved as
        // share_image.png.
        File file = new File(shareDir(context), "share_image" + imageExtension(url));
        if (downloadFile(url, file)) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * 网页当前显示内容截图保存到缓存目录,返回本地路径,失败返回""
     */
    public static String saveCurrentImage(WebView webView, Context context) {
        int width = webView.getWidth();
        int height = webView.getHeight();
        // A view that has not been laid out yet has zero size, and createBitmap throws for zero
        // dimensions, so that case returns "" early.
        if (width <= 0 || height <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws only the part the WebView currently shows at its own size, not the whole page.
        webView.draw(new Canvas(bitmap));
        File file = new File(shareDir(context), "share_screenshot.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(out);
            // The bitmap is recycled in finally on both paths. Callers get the file path, not the
            // bitmap.
            bitmap.recycle();
        }
    }

    /**
     * 复制到剪贴板,可在任意线程调用
     */
    public static void clipboardManager(final Context context, final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    public static Bitmap convertToBitmap(String localPath) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(localPath);
    }

    /**
     * Base64解码,失败返回""
     */
    public static String getFromBASE64(String s) {
        try {
            // Base64.decode throws IllegalArgumentException for malformed input, which is caught
            // here and turned into "".
            return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 检查权限,未授予时向用户申请
     *
     * @return true 需要申请权限(本次不执行操作), false 已有权限
     */
    public static boolean getUserPermission(Context context, int requestCode, String permission, String label) {
        // The return value is inverted: false means the permission is already granted and the
        // caller can go ahead.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (context instanceof Activity) {
            // Only an Activity can show the system prompt. The answer arrives in that Activity's
            // onRequestPermissionsResult with requestCode. Any other context only gets a toast,
            // and true is returned in both cases.
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        } else {
            showToast(context, "需要您开启" + label + "权限!");
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list. A match is found by comparing fully
        // qualified class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 短时间内重复调用过滤: 第一次返回false,时间窗口内的重复调用返回true
     */
    public static synchronized boolean filter() {
        long now = System.currentTimeMillis();
        // Rejected calls do not move the window. For example, with calls at 1000, 1300 and 1600
        // ms, the results are false, true, false, because 1600 - 1000 = 600 is not below 500.
        if (now - lastFilterTime < FILTER_TIME) {
            return true;
        }
        lastFilterTime = now;
        return false;
    }

    /**
     * 已安装的浏览器
     */
    public static List<ResolveInfo> allBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // An http URI with an empty host, combined with the BROWSABLE category, matches every
        // activity that handles plain http links.
        intent.setData(Uri.parse("http://"));
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
    }

    /**
     * 是否安装了该应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 下载url(http/https/file)到文件,成功返回true
     */
    static boolean downloadFile(String url, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            // Connecting and reading each time out after 10 s, and a timeout ends up in the
            // IOException branch.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // The status check applies only to http and https. A file: URL has no response code
            // and is copied directly. A non-200 answer returns false before the target file is
            // opened, so any existing file is left untouched.
            if (conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes whatever was partly written, so a failed download never leaves a truncated
            // image behind.
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * 图片url的扩展名(.png/.jpg/.jpeg/.gif/.webp/.bmp),不能识别时为.jpg
     */
    static String imageExtension(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                String ext = name.substring(dot).toLowerCase();
                if (ext.matches("\\.(png|jpg|jpeg|gif|webp|bmp)")) {
                    return ext;
                }
            }
        }
        // Used when there is no path segment, no dot, or an extension outside the list, such as
        // ".svg".
        return ".jpg";
    }

    private static File shareDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and in that case
        // the internal cache is used. The result of mkdirs is not checked.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs immediately, before the helper returns. From any
        // other thread it is posted and runs later, on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are only logged, so they never replace the caller's result or
                // exception.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
