/*
 * A RecyclerView adapter for a strip of category tabs. Each item shows the "cat_name" of one map
 * in the caller's list, and each tab is 4.8% of the screen height. One index, clickTemp, marks the
 * selected tab; setSeclection stores it and rebinds every row so exactly that tab gets the
 * highlighted style. Click and long-click events are forwarded to a listener that must be set
 * before rows are bound.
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

public class NewsHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ViewUtils mViewUtils;
    private List<Map<String,Object>> mTexts = new ArrayList<>();
    /**
     * -1 matches no position, so no tab is highlighted until setSeclection is called.
     */
    private int clickTemp = -1;
    private OnItemClickLitener mOnItemClickLitener;

    public NewsHeaderAdapter(Context context, List<Map<String,Object>> texts){
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
        mTexts = texts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_news_header,parent,false);
        // The height is truncated to an int: a 1920 px tall screen gives 1920 × 0.048 = 92.16, so
        // 92 px.
        return NewsHeaderItemViewHolder.newInstance(view,(int) (mViewUtils.SCREEN_HEIGHT_PIXELS*0.048));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((NewsHeaderItemViewHolder)holder).setItemName(mTexts.get(position).get("cat_name").toString());
        // Listeners are attached only during a bind with a listener present; rows bound before
        // setOnItemClickLitener get none until they are rebound.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on is the one captured at the last bind of this holder,
                    // not a fresh lookup.
                    mOnItemClickLitener.onItemClick(holder.itemView,position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView,position);
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    return true;
                }
            });
        }
        // Both branches set a style, so a recycled holder never keeps the highlight of the tab it
        // showed before.
        if (clickTemp == position) {
            ((NewsHeaderItemViewHolder)holder).setItemEffect(1);
        }else {
            ((NewsHeaderItemViewHolder)holder).setItemEffect(0);
        }
    }

    @Override
    public int getItemCount() {
        return mTexts.size();
    }

    public void setSeclection(int position) {
        clickTemp = position;
        // A full refresh is needed because both the old and new selected rows must be rebound to
        // swap styles.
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
