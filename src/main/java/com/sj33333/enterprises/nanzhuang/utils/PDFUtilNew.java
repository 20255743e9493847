package com.sj33333.enterprises.nanzhuang.utils;

import android.app.Activity;

/**
 * Documents (pdf, word, excel) a page links to: FileReader downloads the file and opens it in the
 * X5 file reader. The file is named after the address, so fileName goes unused.
 */
public class PDFUtilNew {
    public static void handlePdfByX5(Activity activity, String url, String fileName) {
        new FileReader(activity).init(url);
    }
}
