package com.sj33333.enterprises.nanzhuang;

import android.content.Intent;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.viewmodels.ViewModelReplyPicPreview;

/**
 * Full-screen preview of pictures (extras showlist, titlelist, currentitem; simple = view only).
 * When it closes it answers RESULT_OK with the pictures left after deletes under showlist.
 */
public class ReplyPicPreviewActivity extends RootActivity {
    public static final String EXTRA_RESULT = "showlist";
    private ViewModelReplyPicPreview vm;

    @Override
    protected View getContentView() {
        vm = new ViewModelReplyPicPreview(this);
        return vm.getView();
    }

    @Override
    public void finish() {
        if (vm != null) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, vm.mListPreview));
        }
        super.finish();
    }
}
