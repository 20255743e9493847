/*
 * Keeps the views of one list row, which are a title, a second line and a type icon, and exposes
 * setters to fill them. newInstance looks the views up by id, so every layout passed to it needs
 * all three ids.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView mItemTextView;
    private final TextView mItemTextView2;
    private final ImageView mItemImageView;
    /**
     * The row root returned by getItemView, the same view the base class holds as itemView.
     */
    private final View view;

    public RecyclerItemViewHolder(View itemView, TextView textView, TextView textView2, ImageView imageView) {
        super(itemView);
        view = itemView;
        mItemTextView = textView;
        mItemTextView2 = textView2;
        mItemImageView = imageView;
    }

    /**
     * A static factory, so callers pass only the row and the id lookup runs once per holder rather
     * than on each bind.
     */
    public static RecyclerItemViewHolder newInstance(View itemView) {
        // tv_listview_item_test carries the title and tv_listview_item_description carries the
        // second line.
        TextView tv = (TextView) itemView.findViewById(R.id.tv_listview_item_test);
        TextView tv1 = (TextView) itemView.findViewById(R.id.tv_listview_item_description);
        ImageView iv = (ImageView) itemView.findViewById(R.id.iv_listview_item_type);
        return new RecyclerItemViewHolder(itemView, tv, tv1, iv);
    }

    public void setItemText(CharSequence text) {
        mItemTextView.setText(text);
    }
    public void setItemType(String s) {
        // Types "1" to "5" each pick an icon; null or any other value clears it.
        if(s==null)
            mItemImageView.setImageResource(0);
        else if(s.equals("1"))
            mItemImageView.setImageResource(R.drawable.type_news);
        else if(s.equals("2"))
            mItemImageView.setImageResource(R.drawable.type_picsets);
        else if(s.equals("3"))
            mItemImageView.setImageResource(R.drawable.type_link);
        else if(s.equals("4"))
            mItemImageView.setImageResource(R.drawable.type_pdf);
        else if(s.equals("5"))
            mItemImageView.setImageResource(R.drawable.type_video);
        else
            mItemImageView.setImageResource(0);

    }

    public View getItemView(){
        return view;
    }

    /**
     * Sets the second line, which RecyclerAdapter fills with either a description or a date.
     */
    public void setmItemTextView2(CharSequence text) {
        mItemTextView2.setText(text);
    }


}
