/*
 * Downloads a file from a URL through the application's server API on a background thread and
 * writes it to the path given as attDirectory, reporting to an optional Handler. Each call starts
 * a new thread running an UpdataRunnable, which executes the Retrofit call synchronously and
 * streams the body to disk in 4096-byte chunks. After a full write it stores serverCode under
 * "updateVersionCode" via SPUtils. Every failure path sends UpDateControl.END when a Handler is
 * given, so callers learn the outcome only through Handler messages.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvolio.webapp.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadHelper {

    public void writeResponseBodyToDisk(Context context, String url, String attDirectory, String serverCode) {
        // Passes a null Handler, so the download runs with no start, progress or result messages.
        writeResponseBodyToDisk(context, url, attDirectory, serverCode, null);
    }

    /**
     * Asyn download
     */
    public void writeResponseBodyToDisk(final Context context, final String url, final String attDirectory, final String serverCode, final Handler handler) {
        // Returns at once; the thread is neither kept nor joined, so a started download cannot be
        // cancelled through this class.
        new Thread(new UpdataRunnable(context, url, attDirectory, serverCode, handler)).start();
    }

    class UpdataRunnable implements Runnable {

        private Context context;

        private String url;

        private String attDirectory;

        private String serverCode;

        private Handler handler;

        public UpdataRunnable(Context context, String url, String attDirectory, String serverCode, Handler handler) {
            this.context = context;
            this.url = url;
            this.attDirectory = attDirectory;
            this.handler = handler;
            this.serverCode = serverCode;
        }

        // Handler messages: 1 = started, 2 = progress (arg1 = percent), 3 = failed, 4 = finished
        @SuppressWarnings("ResultOfMethodCallIgnored")
        public void run() {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            Call<ResponseBody> call = MainApplication.getServerAPI().downloadFile(url);
            Response<ResponseBody> resp;
            try {
                // execute() blocks until the response headers arrive, which is why this runs on
                // the worker thread; an IOException here ends the run with END and leaves any file
                // at attDirectory as it was.
                resp = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(UpDateControl.END);
                }
                return;
            }
            if (resp.isSuccessful()) {
                File fs = new File(attDirectory);
                // contentLength() gives -1 when the length is unknown; that case and an empty body
                // both end with END, and this check also keeps the percentage division below from
                // dividing by zero.
                long fileSize = resp.body().contentLength();
                if (fileSize <= 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(UpDateControl.END);
                    }
                    return;
                }
                try {
                    byte[] fileReader = new byte[4096];
                    inputStream = resp.body().byteStream();
                    // Opening the stream truncates any existing file at this path before the first
                    // byte arrives.
                    outputStream = new FileOutputStream(fs);
                    long fileSizeDownloaded = 0;
                    int percent = 0;
                    if (handler != null) {
                        handler.sendEmptyMessage(UpDateControl.START);
                    }
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        if (handler != null) {
                            fileSizeDownloaded += read;
                            // The product is computed in long to avoid int overflow; e.g. with
                            // fileSize 10000, after 4096 bytes this gives 409600 / 10000 = 40, and
                            // a message goes out only when the value rises, so at most 100
                            // progress messages are sent.
                            int tempPercent = (int) (fileSizeDownloaded * 100 / fileSize);
                            if (tempPercent > percent) {
                                percent = tempPercent;
                                Message message = handler.obtainMessage();
                                message.what = UpDateControl.DOWNLOADING;
                                message.arg1 = percent;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    outputStream.flush();
                    // Reached only after the whole stream has been written and flushed, so the
                    // stored code marks a complete download.
                    SPUtils.put(context, "updateVersionCode", serverCode);
                    Log.d("tag", "ok  ok");
                    if (handler != null) {
                        handler.sendEmptyMessage(UpDateControl.SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A read or write error clears the stored code and deletes the partial file,
                    // so no half-written file is left behind.
                    SPUtils.remove(context, "updateVersionCode");
                    if (fs.exists()) {
                        fs.delete();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(UpDateControl.END);
                    }
                } finally {
                    // Runs on both the success and error paths of a successful response; errors
                    // while closing are only printed.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        resp.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A non-successful HTTP status writes nothing and just reports END.
                if (handler != null) {
                    handler.sendEmptyMessage(UpDateControl.END);
                }
            }
        }
    }


}
