/*
 * Feeds a grid of locally stored pictures followed by one extra add cell. Each picture cell loads
 * its file path with Glide and carries a delete icon. Taps on a picture or on the add cell call
 * back into EspCorpCircleActivity, so the context passed in must be that activity, because every
 * click handler casts it. The adapter keeps the caller's list rather than a copy, so changes made
 * to it show once the adapter is refreshed.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.EspCorpCircleActivity;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;

import java.io.File;
import java.util.List;

public class ESPCorpPicAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public ESPCorpPicAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // One more than the number of pictures, because the last position is the add cell. For
        // example, three paths give four cells: positions 0 to 2 are pictures and position 3 is
        // the add cell.
        return (list.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no path, so it reports an empty string instead.
        if (list.size() > 0 && position < list.size()) {
            return list.get(position);
        } else {
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_espcorppic, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_espcorp);
            holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_espcorp_del);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Uses the same test as getItem, so only positions inside the list are pictures. The
        // delete icon is made visible again on every bind because a recycled view may come from
        // the add cell, which hides it.
        if (list.size() > 0 && position < list.size()) {
            Glide.with(context).load(new File(list.get(position))).into(holder.imageView);
            //设置图片点击事件
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EspCorpCircleActivity) context).createChooserIntent();
                }
            });
            //设置删除点击事件
            holder.ivDel.setVisibility(View.VISIBLE);
            // A tap on delete hides the icon at once and passes this cell's bound position to the
            // activity's delImg.
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.ivDel.setVisibility(View.GONE);
                    ((EspCorpCircleActivity) context).delImg(position);
                }
            });
        } else {
            // This is the add cell. It shows the upload drawable instead of a file, with no
            // delete icon, and cancels a picture load a recycled view may still have pending.
            holder.ivDel.setVisibility(View.GONE);
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.esp_check_upload);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int imgCount = ((EspCorpCircleActivity) context).getImgCount();
                    // Picking is allowed while the activity reports 0 to 5 pictures. At 6 or more,
                    // or with a negative count, a toast is shown instead.
                    if (imgCount >= 0 && imgCount < 6) {
                        ((EspCorpCircleActivity) context).createChooserIntent();
                    } else {
                        SJExApi.toast(context, "图片数量超出限制");
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the two ImageViews of an inflated cell. It is stored as the view's tag, so a recycled
     * cell skips findViewById.
     */
    public class Holder {
        public ImageView imageView, ivDel;
    }


}
