/*
 * Builds the dialog's view in code, without a title bar: a padded vertical layout with the title,
 * the message and an end-aligned button row holding the accept button. The button row and the
 * accept button are kept in fields, so the two setters can add a cancel button or attach the
 * accept listener after construction.
 */
package com.sj33333.enterprises.nanzhuang.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small confirm dialog: title, message, an optional cancel button and the accept button ("确定").
 * The buttons only run their listeners; the listeners dismiss.
 */
public class Dialog extends android.app.Dialog {
    private final LinearLayout buttons;
    private final Button accept;

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, e.g. 32 at density 2. It is used for the outer padding and for the
        // space above and below the message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        root.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        accept = new Button(context);
        accept.setText("确定");
        buttons.addView(accept);
        root.addView(buttons);
        setContentView(root);
    }

    public void addCancelButton(String text, View.OnClickListener listener) {
        Button cancel = new Button(getContext());
        cancel.setText(text);
        cancel.setOnClickListener(listener);
        // Inserted at index 0, so it sits left of the accept button in the end-aligned row. A
        // later call puts its button further left.
        buttons.addView(cancel, 0);
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        accept.setOnClickListener(listener);
    }
}
