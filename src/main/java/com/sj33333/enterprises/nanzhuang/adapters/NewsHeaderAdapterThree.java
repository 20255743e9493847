/*
 * A RecyclerView tab strip like NewsHeaderAdapter, built on the item_newsheader_three layout and
 * NewsHeaderItemViewHolderTwo. Each item's label is the "cat_name" of a map in the caller's list.
 * clickTemp holds the selected index: setSeclection stores it and rebinds all rows so only that
 * tab shows the selected look (green text, visible indicator, light background). Clicks and long
 * clicks go to a listener that must be set before rows are bound.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsHeaderAdapterThree extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ViewUtils mViewUtils;
    private List<Map<String,Object>> mTexts = new ArrayList<>();
    /**
     * -1 matches no position, so nothing looks selected until setSeclection is called.
     */
    private int clickTemp = -1;
    private OnItemClickLitener mOnItemClickLitener;

    public NewsHeaderAdapterThree(Context context, List<Map<String,Object>> texts){
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
        mTexts = texts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_newsheader_three,parent,false);
        // The height is 10% of the screen height, truncated: a 1920 px screen gives 192. The value
        // is passed to newInstance.
        return NewsHeaderItemViewHolderTwo.newInstance(view,(int) (mViewUtils.SCREEN_HEIGHT_PIXELS*0.10));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding does nothing when the list is null or empty.
        if (mTexts!=null && mTexts.size()>0) {
            ((NewsHeaderItemViewHolderTwo)holder).setItemName(mTexts.get(position).get("cat_name").toString());
            // Rows bound before a listener is set stay without click handling until they are bound
            // again.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position forwarded is the one captured when this holder was last
                        // bound.
                        mOnItemClickLitener.onItemClick(holder.itemView, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickLitener.onItemLongClick(holder.itemView, position);
                        // Returning true consumes the long press so it does not also count as a
                        // click.
                        return true;
                    }
                });
            }
            // Both styles are applied explicitly so a recycled holder drops any earlier selection
            // look.
            if (clickTemp == position) {
                ((NewsHeaderItemViewHolderTwo) holder).setItemEffect(1);
            } else {
                ((NewsHeaderItemViewHolderTwo) holder).setItemEffect(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTexts.size();
    }

    public void setSeclection(int position) {
        clickTemp = position;
        // notifyDataSetChanged rebinds every row so the previously selected tab is reset as well.
        notifyDataSetChanged();
    }

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener)
    {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * Ids equal positions.
     */
    public long getItemId(int position) {
        return position;
    }
}
