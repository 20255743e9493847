package com.sj33333.enterprises.nanzhuang.utils;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.X5ReaderActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * J22: a news item or link without a document, and the reader screen. Documents that open are in
 * MainActivityTest (a PDF news item) and WebActivityTest (a document link).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private Application app;
    private Activity activity;

    /**
     * FileProvider keeps the folders of its first use for the whole process, while Robolectric gives
     * each test new ones: forget them before a test shares files.
     */
    public static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderFolders();
        app = fresh();
        config(app).edit().putString("current_id", "5001").commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void anUnknownItemIsReportedAndAMissingIdThrows() throws Exception {
        PDFUtil.handlePdf(activity, new JSONObject().put("id", "1"));
        waitUntil(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        PDFUtil.handlePdf(activity, new JSONObject().put("id", "404"));
        waitUntil(() -> "该新闻不存在".equals(ShadowToast.getTextOfLatestToast()));
        try {
            PDFUtil.handlePdf(activity, new JSONObject().put("url", "http://api.example/files/study.pdf"));
            throw new AssertionError("no id must throw, so the caller falls back");
        } catch (JSONException expected) {
            // NewsFragment then opens the page instead
        }
    }

    @Test
    public void aMissingFileLeavesNoViewer() {
        PDFUtilNew.handlePdfByX5(activity, "http://api.example/files/none.pdf", "none.pdf");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDocumentThatCannotBeSavedIsReported() throws Exception {
        // the download folder's name is taken by a file, so nothing can be written there
        new File(Environment.getExternalStorageDirectory(), "AAA999").createNewFile();
        PDFUtilNew.handlePdfByX5(activity, "http://api.example/files/study.pdf", "study.pdf");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theReaderScreenCloses() {
        X5ReaderActivity reader = Robolectric.buildActivity(X5ReaderActivity.class,
                new Intent(app, X5ReaderActivity.class).putExtra("title", "文件")).setup().get();
        reader.findViewById(R.id.ll_close).performClick();
        assertTrue(reader.isFinishing());
    }
}
