/*
 * Builds the chooser popup by hand. show makes a vertical list of four text rows (camera, album,
 * picker and cancel), wraps it in a focusable, full-width PopupWindow and shows it at the bottom
 * of the activity's decor view. The chosen flag is shared by the row clicks, the dismiss listener
 * and dimissWindow, and it decides whether a dismiss reports an error; it is set before each
 * dismiss that follows a real choice. The activity is expected to call dimissWindow from
 * onActivityResult to report the outcome.
 */
package com.sj33333.enterprises.nanzhuang.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj33333.picker.picker.PickerActivity;
import com.zhihu.matisse.Matisse;

/**
 * A popup at the bottom of the screen to choose where a picture comes from: the camera (request
 * 5555, into PickerAchieve.imageUri), the album (Matisse, 6666) or the app's picker (PickerActivity,
 * 2222). The activity answers in onActivityResult. Closing it without a choice reports
 * onErrorDimiss; once a choice is made only dimissWindow reports.
 */
public class ChooserPickerWindow {
    public interface OnDimissListenerEx {
        void onErrorDimiss();

        void onSuccessDimiss();
    }

    public static class Builder {
        private int cameraId, albumId, pickerId;
        private OnDimissListenerEx listener;
        private PopupWindow window;
        /**
         * True once a source row is clicked or dimissWindow is called; the dismiss listener reads
         * it.
         */
        private boolean chosen;

        /** The view ids of the camera, album and picker rows. */
        public Builder setPicker(int cameraId, int albumId, int pickerId) {
            this.cameraId = cameraId;
            this.albumId = albumId;
            this.pickerId = pickerId;
            return this;
        }

        public Builder setDimssListener(OnDimissListenerEx listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the popup over the activity's window (whose layout is anchorLayoutResId). */
        public void show(Context context, final Activity activity, int anchorLayoutResId) {
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            rows.setBackgroundColor(Color.WHITE);
            row(rows, cameraId, "拍照", new Runnable() {
                @Override
                public void run() {
                    PickerAchieve.takePhoto(activity, 5555);
                }
            });
            row(rows, albumId, "从相册选择", new Runnable() {
                @Override
                public void run() {
                    Matisse.from(activity).maxSelectable(1).forResult(6666);
                }
            });
            row(rows, pickerId, "选择图片", new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(new Intent(activity, PickerActivity.class), 2222);
                }
            });
            // The cancel row has no action, so its click leaves chosen false and the dismiss
            // reports onErrorDimiss.
            row(rows, View.NO_ID, "取消", null);
            // The last argument makes the popup focusable, so it takes key input such as back
            // while it is open.
            window = new PopupWindow(rows, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!chosen && listener != null) {
                        listener.onErrorDimiss();
                    }
                }
            });
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

        private void row(LinearLayout rows, int id, String text, final Runnable choice) {
            TextView row = new TextView(rows.getContext());
            // Converts 14 dp to pixels: at density 2.0 the padding is 28 px on each side.
            int pad = (int) (14 * rows.getResources().getDisplayMetrics().density);
            row.setId(id);
            row.setText(text);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss so the dismiss listener sees the choice; the action then
                    // runs after the popup is gone.
                    chosen = choice != null;
                    // window is assigned in show after the rows are made, but a click can only
                    // come once the popup is shown, so window is set by then.
                    window.dismiss();
                    if (choice != null) {
                        choice.run();
                    }
                }
            });
            rows.addView(row);
        }

        /** Closes the popup after the activity has answered; success reports onSuccessDimiss. */
        public void dimissWindow(boolean success) {
            // Set first so the dismiss below does not also report onErrorDimiss; this method then
            // reports exactly one outcome to the listener.
            chosen = true;
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            if (listener != null) {
                if (success) {
                    listener.onSuccessDimiss();
                } else {
                    listener.onErrorDimiss();
                }
            }
        }
    }
}
