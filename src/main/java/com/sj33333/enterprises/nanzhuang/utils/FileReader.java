/*
 * Downloads a file from a URL into a folder on external storage and opens it with QbSdk's file
 * reader. init shows the loading dialog and queues the download through Session.sjRetrofit. On a
 * successful response, a new thread copies the body to disk, then posts 1111 or 1112 to MyHandler,
 * which dismisses the dialog and either opens the file or shows a failure toast. The saved path
 * travels through the static tempFileName. onLoading and unLoading manage a separate progress
 * dialog that init does not use.
 */
package com.sj33333.enterprises.nanzhuang.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.views.LoadingDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FileReader {
    private Activity activity;
    String extension;
    private String downloadPath;
    /**
     * Static, so it is shared by every FileReader. It is set before the write thread starts and
     * read when message 1111 is handled.
     */
    private static String tempFileName;
    private ProgressDialog progressDialog;
    private File downloadedFile;
    LoadingDialog loadingDialog;
    /**
     * Created in the constructor, so messages from the write thread are handled on the looper of
     * the thread that built this FileReader.
     */
    private MyHandler handler;

    public FileReader(Activity activity) {
        super();
        this.activity = activity;
        this.loadingDialog = new LoadingDialog(activity);
        this.handler = new MyHandler(activity);
    }

    public void init(final String url) {

        TbsReaderView tbsReaderView = new TbsReaderView(activity, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {

            }
        });

        // The extension is the text after the last "." of the last path segment, so
        // ".../docs/report.pdf" gives "pdf". A query string stays attached, so "a.pdf?x=1" gives
        // "pdf?x=1".
        extension = parseFormat(parseName(url));       //获取文件后缀
        downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AAA999"; //文件存到本地的路径
        File file = new File(downloadPath);
        // mkdir creates only the last folder, and its result is not checked, so an existing folder
        // is accepted.
        file.mkdir(); //创建一个文件夹，存储路径是downloadPath
        Log.e("url", url);
        Log.e("extension", extension);
        loadingDialog.show();

        Session.sjRetrofit.downloadFile(url).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // A millisecond timestamp in the name keeps repeated downloads of the same URL
                    // from overwriting each other.
                    tempFileName = downloadPath + File.separator + System.currentTimeMillis() + "." + extension;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean writtenToDisk = writeFileToSDCard(response.body(), tempFileName);
                            // A complete write posts 1111 (open the file), a failed one 1112 (report it);
                            // both dismiss the loading dialog.
                            if (writtenToDisk) {
                                handler.sendEmptyMessage(1111);
                            } else {
                                handler.sendEmptyMessage(1112);
                            }
                        }
                    }).start();
                } else {
                    // A non-success status only closes the dialog, with no toast, unlike
                    // onFailure.
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                SJExApi.toast(activity, "下载失败");
            }
        });
    }

    private class MyHandler extends Handler {
        private WeakReference<Activity> weakReference;

        private MyHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The Activity is held weakly. If it has already been collected, the message is
            // dropped and the loading dialog is not dismissed here.
            final Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            if (msg.what == 1111) {
                loadingDialog.dismiss();
                displayFile(tempFileName);
            } else if (msg.what == 1112) {
                loadingDialog.dismiss();
                SJExApi.toast(activity, "下载失败");
            }
        }
    }

    /*
	 * 由文件全路径名,调用打开方式
	 */
    private void displayFile(String mFilePath) {
        HashMap<String, String> localParamMap = new HashMap<>();
        localParamMap.put("local", "true");
        JSONObject info = new JSONObject();
        try {
            info.put("pkgName", activity.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the local path with the "local" parameter set to "true", and ignores the value
        // passed back to the callback.
        QbSdk.openFileReader(activity, mFilePath, localParamMap, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    private void displayPDF(String mFilePath) {
        Logger.i(mFilePath);
    }

    /**
     * Copies the stream 4 KB at a time and returns true only after every byte has been written and
     * flushed. Both streams are closed in finally. An IOException while closing reaches the outer
     * catch, and because an exception thrown in finally replaces the inner return, the result
     * becomes false even after a complete write.
     */
    private boolean writeFileToSDCard(ResponseBody body, String path) {
        try {
            downloadedFile = new File(path);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                body.contentLength();
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(downloadedFile);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static String parseName(String url) {
        String ret = null;
        try {
            ret = url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(ret)) {
                ret = String.valueOf(System.currentTimeMillis());
            }
        }
        return ret;
    }

    /**
     * 根据文件名获取文件类型
     *
     * @param name
     * @return
     */
    private static String parseFormat(String name) {
        // A name without a dot is returned whole, because lastIndexOf gives -1 and the substring
        // starts at 0.
        return name.substring(name.lastIndexOf(".") + 1);
    }

    public void onLoading(Activity activity) {
        // The dialog is created once, with the first Activity passed in, and later calls reuse it
        // even if a different Activity is given. It shows an indeterminate spinner and is not
        // closed by touches outside it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("正在下载中");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.show();
    }

    public void unLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
