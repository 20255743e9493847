/*
 * Builds its whole layout in code from one padding unit of 16dp and keeps the picture and page
 * number in step with the pager through showPage. The pages themselves come from the given
 * adapter, while the pictures and the page count come from the items array.
 */
package com.sj33333.enterprises.nanzhuang.views.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.adapters.TipsAdapter;

import org.json.JSONArray;

/**
 * Guideline tips: the adapter's pages (item_tips views) in a pager, the current item's "image" above
 * them when it has one, the page number, and a button that closes the dialog.
 */
public class TipsDialog extends Dialog {
    private final JSONArray items;
    private final ImageView image;
    private final TextView page;

    public TipsDialog(Context context, JSONArray items, TipsAdapter adapter, int themeResId) {
        super(context, themeResId);
        this.items = items;
        // Every size below is a multiple of this unit: at a density of 2 it is 32 px, giving a 320
        // px picture area, a 384 px pager and a 576 px wide dialog.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 10));
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(adapter);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 12));
        page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        root.addView(page);
        TextView close = new TextView(context);
        close.setText("我知道了");
        close.setGravity(Gravity.CENTER);
        close.setPadding(pad, pad, pad, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);
        setContentView(root, new LinearLayout.LayoutParams(pad * 18, LinearLayout.LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The pager does not report its first page as selected, so that page's number and picture
        // are shown here by hand.
        showPage(0);
    }

    private void showPage(int position) {
        // Numbers are one-based over the items array: position 0 of 5 reads "1/5".
        page.setText((position + 1) + "/" + items.length());
        // A position with no object, or an object without "image", gives an empty address, which
        // hides the picture area instead of loading anything.
        String url = items.optJSONObject(position) == null ? "" : items.optJSONObject(position).optString("image");
        image.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        if (!url.isEmpty()) {
            Glide.with(getContext()).load(url).into(image);
        }
    }
}
