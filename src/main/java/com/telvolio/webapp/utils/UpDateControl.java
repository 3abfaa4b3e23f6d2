/*
 * Checks the server for a newer app version and walks the user through downloading and installing
 * it. checkUpDate sends the current version code through Retrofit and passes a non-null reply to
 * update, which chooses between a blocking exit dialog, an update prompt, a silent Wi-Fi download,
 * or deleting a stale package. Downloads go to update.apk in the app's files directory through
 * DownloadHelper; upDate also builds a progress notification that the Handler refreshes from
 * messages and that ends by launching the package installer. The dialogs, notification builder and
 * apkPath are shared instance state, and destory dismisses any open dialog.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.SingleButtonDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.modes.UpdateMode;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpDateControl {

    /**
     * Used for resources, preferences, permission checks, dialogs and starting the installer
     * activity, so it must stay valid while a download runs.
     */
    private Context context;
    /**
     * Message codes read by the handler's switch: START 1, DOWNLOADING 2, END 3, SUCCESS 4. Any
     * other code is ignored.
     */
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS = 4;
    public static final int START = 1;
    public static final int END = 3;
    /**
     * Every notify and cancel uses this one id, so each progress update replaces the same
     * notification instead of adding a new one.
     */
    public static final int NOTIFY_ID = 0;
    /**
     * Both stay null until setUpNotification runs, and the handler dereferences them, so messages
     * can only be handled after that call.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private CustomDialog customDialog = null;
    private SingleButtonDialog singleButtonDialog = null;

    /**
     * Created with the no-argument constructor, it is bound to the looper of the thread that
     * builds this object, so messages posted from a download thread are handled on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    mBuilder.setTicker("开始下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    break;
                // arg1 carries the percent done against a maximum of 100; arg1 = 42 draws the bar
                // at 42 of 100.
                case DOWNLOADING:
                    //更新下载进度
                    int percent = msg.arg1;
                    mBuilder.setProgress(100, percent, false);
                    mBuilder.setTicker("正在下载...");
                    mBuilder.setContentTitle("正在下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    break;
                case END:
                    mNotificationManager.cancel(NOTIFY_ID);
                    break;
                case SUCCESS:
                    mNotificationManager.cancel(NOTIFY_ID);
                    installAPK(new File(apkPath));
                    break;
            }
        }
    };
    private String apkPath;

    /**
     * apkPath is fixed here as <files dir>/update.apk. Every download, install and deletion in
     * this class uses that one file.
     */
    public UpDateControl(Context context) {
        this.context = context;
        apkPath = context.getFilesDir()
            .getAbsolutePath() + File.separator
            + "update.apk";
    }


    /**
     * Utils.isNetworkAvailable returns 0 when offline, and then nothing is sent. The request
     * carries the API path and inid strings from resources, the current version code as text, and
     * mainurl.
     */
    public void checkUpDate(String mainurl) {
        if (Utils.isNetworkAvailable(context) != 0) {//有网络

            ServerAPI serverAPI = MainApplication.getServerAPI();
            Call<UpdateMode> updateModeCall = serverAPI.getUpdateInfo(
                    context.getResources().getString(R.string.api_updata),
                    context.getResources().getString(R.string.inid),
                    String.valueOf(Utils.longVersionCode(context)),
                    mainurl);
            updateModeCall.enqueue(new Callback<UpdateMode>() {
                @Override
                public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
                    // An empty body or a failed call ends the check quietly, with no dialog.
                    if (response.body() != null) {
                        update(response.body());
                    }


                }

                @Override
                public void onFailure(Call<UpdateMode> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Downloads without a notification or handler and without deleting an older file first; update
     * uses it for the silent Wi-Fi path.
     */
    public void downloadApp(String fileUrl, String update_versionCode) {
        //从服务器下载apk
        int storagePermission = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without WRITE_EXTERNAL_STORAGE granted, it only shows a toast and returns.
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "请开启存储权限!", Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            //判断是否插入了SDCard
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Reached only when external storage reports MEDIA_MOUNTED; otherwise the method
                // returns without any message.
                DownloadHelper downloadHelper = new DownloadHelper();
                downloadHelper.writeResponseBodyToDisk(context, fileUrl, apkPath, update_versionCode);
            }
        }
    }


    public void upDate(String fileUrl, final String update_versionCode) {
        int storagePermission = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "请开启存储权限!", Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            //判断是否插入了SDCard
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Any old update.apk is deleted first, so an earlier or partial file is not mixed
                // with the new download.
                File file = new File(apkPath);
                if (file.exists()) {
                    file.delete();
                }
                // Must run before the download starts, because the handler messages it receives
                // use mBuilder and mNotificationManager.
                setUpNotification();
                DownloadHelper downloadHelper = new DownloadHelper();
                downloadHelper.writeResponseBodyToDisk(context, fileUrl, apkPath, update_versionCode,handler);

            }
        }
    }

    /**
     * Launches the system package installer on the downloaded file after clearing the cache
     * directory through Browser.clearCacheFolder.
     */
    private void installAPK(File apkFile) {
        Browser.clearCacheFolder(context, context.getCacheDir(),
                System.currentTimeMillis());

        //安装应用
        apkFile.setReadable(true, false);
        // setReadable(true, false) just before makes the file readable by every user; the
        // installer runs as another app and reads it from this app's private files directory.
        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Builds the notification shown during download: progress 0 of 100, auto-cancel, and a tap
     * that opens MainActivity through a one-shot PendingIntent with request code 200.
     */
    private void setUpNotification() {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        Intent main = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 200, main, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pendingIntent)
                .setTicker("准备下载...")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(100, 0, false);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    /**
     * Dismisses and clears whichever dialogs are showing, so neither outlives the screen that
     * created it.
     */
    public void destory() {
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        if (singleButtonDialog != null) {
            singleButtonDialog.dismiss();
            singleButtonDialog = null;
        }
    }

    /**
     * Decision tree for the server reply. Example: local version 5, server v_no 6. With force "0",
     * an optional prompt downloads with a notification. With force "1", the same prompt cannot be
     * dismissed. With force "2" or empty on Wi-Fi, an install prompt appears if update.apk was
     * saved for version 6; otherwise a silent download starts. On mobile data, a prompt installs
     * or downloads when tapped. A server v_no of 5 or lower deletes update.apk.
     */
    public void update(final UpdateMode updateMode) {
        // ERROR_CODE means this version may not be used. The single-button dialog shows the title,
        // site and sign from the reply, and its button exits the whole app through ScreenManager.
        if (TextUtils.equals(updateMode.getCode(), UpdateMode.ERROR_CODE)) {//不让使用
            // 版本过低
            singleButtonDialog = new SingleButtonDialog(context, updateMode.getMsg(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    singleButtonDialog.hide();
                    ScreenManager.getScreenManager().AppExit();
                }
            });
            singleButtonDialog.show(updateMode.getDatas().getTitle(), updateMode.getMsg(),
                    updateMode.getDatas().getSite(), updateMode.getDatas().getSign(), " 确定");
        } else {
            // Only a strictly higher server v_no counts as an update; equal versions take the else
            // branch and delete the saved package.
            if (Utils.longVersionCode(context) < updateMode.getDatas().getV_no()) {
                // A force value that is non-empty and not "2" always leads to a prompt. An empty
                // value or "2" falls through to the network-dependent path below.
                if (!TextUtils.isEmpty(updateMode.getDatas().getForce())
                        && !"2".equals(updateMode.getDatas()
                        .getForce())) {// 新版本
                    customDialog = new CustomDialog(context,
                            "title", null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            // "" + turns v_no into the string form that is passed on as the
                            // version code and compared with the stored "updateVersionCode"
                            // preference.
                            upDate(
                                    updateMode.getDatas().getPath(), ""
                                            + updateMode.getDatas()
                                            .getV_no());
                        }
                    });
                    // 强制更新
                    if ("1".equals(updateMode.getDatas()
                            .getForce())) {
                        // In forced mode the dialog cannot be closed by Back or an outside tap, so
                        // choosing the update is the only way out.
                        customDialog
                                .setCanceledOnTouchOutside(false);
                        customDialog.setCancelable(false);
                        customDialog.showForced(updateMode.getMsg());
                    } else {// 不强制更新
                        customDialog.show("发现最新版本", "稍后再说",
                                "马上更新", updateMode.getMsg());
                    }
                } else {// 不强制更新
                    // The result of isNetworkAvailable is compared with
                    // ConnectivityManager.TYPE_WIFI; any other connected type goes to the prompt
                    // below instead of a silent download.
                    if (Utils.isNetworkAvailable(context) == ConnectivityManager.TYPE_WIFI) {// 先判断wifi
                        // A saved update.apk counts as current only when the "updateVersionCode"
                        // preference equals the server v_no; a file saved for another version
                        // leads to a new download.
                        final File updateFile = new File(apkPath);
                        // wifi
                        if (updateFile.exists()
                                && (""
                                + updateMode.getDatas()
                                .getV_no())
                                .equals(SPUtils.get(
                                        context,
                                        "updateVersionCode",
                                        ""))) {

                            customDialog = new CustomDialog(context,
                                    "title", null,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                View v) {
                                            customDialog.hide();
                                            installAPK(updateFile);
                                        }
                                    });
                            // 强制更新
                            if (!TextUtils.isEmpty(updateMode.getDatas()
                                    .getForce())
                                    && "1"
                                    .equals(updateMode.getDatas()
                                            .getForce())) {// 强制更新
                                customDialog
                                        .setCanceledOnTouchOutside(false);
                                customDialog.setCancelable(false);

                                customDialog.showForced(updateMode.getMsg());
                            } else {// 不强制更新
                                customDialog.show("发现最新版本", "稍后再说",
                                        "马上更新", updateMode.getMsg());
                            }
                        } else {
                            // 直接下载
                            downloadApp(
                                    updateMode.getDatas()
                                            .getPath(), ""
                                            + updateMode.getDatas()
                                            .getV_no());
                        }
                    } else {// 非wifi状态
                        // On mobile data nothing downloads until the user taps. The tap repeats
                        // the saved-file check at that moment and either installs the file or
                        // starts a download with a notification.
                        customDialog = new CustomDialog(context, "title",
                                null, new View.OnClickListener() {

                            @Override
                            public void onClick(
                                    View v) {
                                customDialog.hide();
                                final File updateFile = new File(apkPath);
                                if (updateFile
                                        .exists()
                                        && ("" + updateMode
                                        .getDatas()
                                        .getV_no())
                                        .equals(SPUtils
                                                .get(
                                                        context,
                                                        "updateVersionCode",
                                                        ""))) {
                                    installAPK(updateFile);
                                } else {
                                    // 直接下载
                                    upDate(
                                            updateMode
                                                    .getDatas()
                                                    .getPath(),
                                            ""
                                                    + updateMode
                                                    .getDatas()
                                                    .getV_no());
                                }
                            }
                        });
                        // 强制更新
                        if (!TextUtils.isEmpty(updateMode.getDatas()
                                .getForce())
                                && "1".equals(updateMode.getDatas()
                                .getForce())) {// 强制更新
                            customDialog
                                    .setCanceledOnTouchOutside(false);
                            customDialog.setCancelable(false);

                            customDialog.showForced(updateMode.getMsg());
                        } else {// 不强制更新
                            customDialog.show("发现最新版本", "稍后再说",
                                    "马上更新", updateMode.getMsg());
                        }
                    }
                }

            } else {// 不是新版,删除update.apk
                // Deleting here means an older package cannot be offered for install later.
                File updateFile = new File(apkPath);
                if (updateFile.exists()) {
                    updateFile.delete();
                }
            }

        }
    }
}
