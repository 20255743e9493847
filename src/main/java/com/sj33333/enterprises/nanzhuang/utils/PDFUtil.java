/*
 * Turns a news item's id into an opened PDF. The id is read on the calling thread, so a missing
 * "id" throws before any work starts. The detail query runs on a new thread, and its rows are
 * posted back to the main thread, where they are checked and the file is opened. The context must
 * be an Activity, because it is cast to one there.
 */
package com.sj33333.enterprises.nanzhuang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.Model;
import com.sj33333.enterprises.nanzhuang.models.PostData;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PDF news item: its detail (News/newsDetail) gives the document's title and address, which is
 * then downloaded and opened like any document (PDFUtilNew). Throws when data has no "id".
 */
public class PDFUtil {
    public static void handlePdf(final Context context, JSONObject data) throws JSONException {
        final String id = data.getString("id");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Model model = new Model(context, true);
                model.select(new PostData().add("m", "News").add("a", "newsDetail").add("news_id", id));
                final List<Map<String, Object>> rows = model.getList();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any of these stops the opening: a status other than 1, no rows, or a
                        // first row without "pdf_url". The server's message is shown only for a
                        // failed status with a non-empty message; every other case shows the fixed
                        // not-found text.
                        if (model.getStatus() != 1 || rows == null || rows.isEmpty() || rows.get(0).get("pdf_url") == null) {
                            SJExApi.toast(context, model.getStatus() != 1 && !model.getInfo().isEmpty() ? model.getInfo() : "文件不存在");
                            return;
                        }
                        Map<String, Object> pdf = rows.get(0);
                        PDFUtilNew.handlePdfByX5((Activity) context, pdf.get("pdf_url").toString(), pdf.get("title") + ".pdf");
                    }
                });
            }
        }).start();
    }
}
