/*
 * Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk): the document reader view. The
 * stand-in shows nothing itself; QbSdk.openFileReader hands documents to Android's viewer.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer action, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }
}
