/*
 * Takes its texts and confirm listener at construction and applies them when the dialog is first
 * created. After the layout is set, the window is pinned to the bottom edge at full width.
 */
package com.sj33333.enterprises.nanzhuang.views.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;

/**
 * A sheet at the bottom of the screen with a confirm and a cancel row. Confirm runs the caller's
 * listener (which dismisses); cancel dismisses. Without a cancel text only confirm is shown.
 */
public class DownDialog extends Dialog {
    private final String confirmText;
    private final String cancelText;
    /**
     * Set straight on the confirm row, so the dialog stays open after a confirm unless this
     * listener closes it.
     */
    private final View.OnClickListener onConfirm;

    public DownDialog(Context context, int themeResId, String confirmText, String cancelText,
                      View.OnClickListener onConfirm) {
        super(context, themeResId);
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_down);
        // Gravity and size are set on the window after setContentView, so the sheet spans the
        // screen's width and is only as tall as its rows.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView confirm = (TextView) findViewById(R.id.tv_down_confirm);
        TextView cancel = (TextView) findViewById(R.id.tv_down_cancel);
        confirm.setText(confirmText);
        confirm.setOnClickListener(onConfirm);
        // Only null hides the cancel row; an empty string still shows it, blank, and a tap on it
        // still closes the dialog.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
