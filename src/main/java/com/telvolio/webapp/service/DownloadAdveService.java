/*
 * Fetches advertisement info for the splash screen and caches its picture in the app's cache
 * folder. startDownloadAdve chooses that folder and keeps it in a static field that the service
 * instance reads later, so it must run before the service starts. The worker thread loads the last
 * saved AdveMode from SPUtils, then queues an asynchronous API call. Its response decides whether
 * the picture changed, saves the new AdveMode, deletes the old picture and starts a separate
 * download thread. The download writes the file, records its name under "advName" and stops the
 * service; each file path is checked to lie inside the cache folder before use.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 后台下载广告轮播图资源
 */
public class DownloadAdveService extends IntentService {
    private Context context;
    /**
     * Tags the start intent and is the only action onHandleIntent acts on.
     */
    private static final String ACTION_DOWNLOAD_ADVE = "com.telvolio.democollections.service";
    /**
     * Static so the static starter can set it and instance code can read it; it stays null until
     * startDownloadAdve runs.
     */
    private static String imageCachePath;
    /**
     * Last saved advertisement; a download is skipped when its name is unchanged and its file
     * still exists.
     */
    private AdveMode old_AdveMode;

    //下载网络资源
    //后台服务
    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    public static void startDownloadAdve(Context context) {
        // The external cache is preferred, and the internal cache is used when no external one is
        // available.
        imageCachePath = context.getExternalCacheDir() == null?null:context.getExternalCacheDir().getAbsolutePath();
        if(imageCachePath == null){
            imageCachePath = context.getCacheDir().getAbsolutePath();
            if(TextUtils.isEmpty(imageCachePath)){
                return;
            }
        }
        //sd卡是否可用
        String sdState = Environment.getExternalStorageState();
        // This check runs even when the internal cache was chosen, so an unmounted card cancels
        // the whole download.
        if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
            return;
        }
        Intent intent = new Intent(context, DownloadAdveService.class);
        intent.setAction(ACTION_DOWNLOAD_ADVE);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as a field so the callbacks and the download thread can reach SPUtils and
        // resources.
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d("onHandlerIntent(Intent intent" + Thread.currentThread().getId());
        if (intent != null) {
            final String action = intent.getAction();
            if(ACTION_DOWNLOAD_ADVE.equals(action)){
                // An empty string is the default when nothing was saved, so on a first run
                // old_AdveMode stays null.
                String ser = (String) SPUtils.get(context, "advObject", "");
                if(!TextUtils.isEmpty(ser)){
                    try {
                        // A failed deserialize leaves old_AdveMode as it was, so the picture is
                        // treated as new and fetched again.
                        old_AdveMode = (AdveMode) ObjectSerializer.deserialize(ser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handleActionDownloadAdve();
            }
        }
    }

    private void handleActionDownloadAdve() {
        // When Utils.isNetworkAvailable returns 0 the request is skipped entirely.
        if(Utils.isNetworkAvailable(context)!=0){
            ServerAPI mServerAPI= MainApplication.getServerAPI();
            final Call<AdveMode> adveModeCall = mServerAPI.getAdvInfo(context.getResources().getString(R.string.api_adve),context.getResources().getString(R.string.inid),"ad");
            // enqueue returns at once, so onHandleIntent finishes before the response arrives and
            // the rest of the work happens in these callbacks.
            adveModeCall.enqueue(new Callback<AdveMode>() {
                @Override
                public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                    AdveMode adveMode = response.body();
                    // Only a body with code "200" and a non-empty picture URL leads to any change;
                    // other responses leave the saved data untouched.
                    if(adveMode != null && "200".equals(adveMode.getCode())){
                        if(!TextUtils.isEmpty(adveMode.getDatas().getAd_pic())){
                            String name = "";
                            if(old_AdveMode != null){//广告未发生变化
                                String newName = adveMode.getDatas().getAd_name();
                                name = old_AdveMode.getDatas().getAd_name();
                                // Skipping needs both the same name and an existing file; if the
                                // file was removed, the picture is fetched again.
                                if(newName.equals(name) && new File(imageCachePath, name + ".png").exists()){
                                    stopSelf();
                                    return;
                                }
                            }
                            try {
                                // A missing or non-positive delay is replaced with the splash
                                // default before saving.
                                if(adveMode.getDatas().getAd_delay_time() <= 0){
                                    adveMode.getDatas().setAd_delay_time(SplashFragment.delayTime);
                                }
                                // Saving comes before the download starts; the next run compares
                                // against this saved name and its file.
                                String ser = ObjectSerializer.serialize(adveMode);
                                SPUtils.put(context, "advObject", ser);
                                //移除旧文件
                                if(!TextUtils.isEmpty(name)){
                                    File file = new File(imageCachePath, name + ".png");
                                    if(file.exists() && isInCacheDir(file)){
                                        file.delete();
                                    }
                                }
                                // The file is named ad_name plus ".png", the same name the next
                                // run checks for.
                                new Thread(new DownloadAdvRunnable(adveMode.getDatas().getAd_pic(),adveMode.getDatas().getAd_name() + ".png")).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdveMode> call, Throwable t) {
                    stopSelf();
                }
            });

        }
    }

    /**
     * Carries the URL and file name onto a plain thread, so the blocking download does not run on
     * the thread delivering the Retrofit callback.
     */
    class DownloadAdvRunnable implements Runnable{
        private String url;
        private String name;
        public DownloadAdvRunnable(String url,String name){
            this.url = url;
            this.name = name;
        }
        @Override
        public void run() {
            downloadAdve(url,name);
        }
    }

    void downloadAdve(String url,String name){
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        // name comes from server data, so the resolved path must stay inside the cache folder; a
        // name such as "../x.png" resolves outside it and is refused.
        File file = new File(imageCachePath,name);
        if (!isInCacheDir(file)) {
            stopSelf();
            return;
        }
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            // A read stalled for three seconds throws SocketTimeoutException, an IOException, so
            // the catch below deletes the partial file.
            conn.setReadTimeout(3 * 1000); //设置读取超时时间为3秒
            conn.setRequestMethod("GET"); //设置通过get方式获取
            int responseCode = conn.getResponseCode();
            // Other response codes write nothing and leave the saved name unchanged.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //获取返回数据
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buff = new byte[4096];
                int len;
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                // The name is recorded only after the whole body is written, so "advName" refers
                // to a complete file.
                SPUtils.put(context, "advName", name);
                stopSelf();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Clearing "advName" and the file leaves no reference to a picture that was not fully
            // saved.
            SPUtils.remove(context, "advName");
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            SPUtils.remove(context, "advName");
            //删除文件
            file.delete();
            stopSelf();
        } finally {
            // The output stream is closed first, then the input stream, and the connection is
            // dropped last.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInCacheDir(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, so the comparison is between real
            // locations.
            String base = new File(imageCachePath == null ? "" : imageCachePath).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops a sibling folder from matching: with base /data/cache,
            // the file /data/cache2/a.png fails the prefix /data/cache/.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            // A path that cannot be resolved counts as outside, so callers refuse the file.
            return false;
        }
    }
}
