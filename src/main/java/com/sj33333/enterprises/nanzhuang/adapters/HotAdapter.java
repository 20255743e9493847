/*
 * Drives a RecyclerView of rows built from maps, in one of two modes fixed at construction. In the
 * normal mode it shows the rows plus one trailing loading footer, whose view is kept in mLoadView
 * so hideFooter and showFooter can toggle it. In transparent mode it shows only rows, with a
 * different layout and no footer. HotItemViewHolder binds each row. An optional listener, set
 * through setOnItemClickLitener, receives clicks and long clicks together with the bound position.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sj33333.enterprises.nanzhuang.R;

import java.util.List;
import java.util.Map;

public class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    /**
     * getItemViewType never returns TYPE_HEADER, so only item and footer holders are created.
     */
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_FOOTER = 3;

    private Context mContext;
    private List<Map<String, Object>> mData;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Fixed at construction. When true, the footer is dropped and every row uses the transparent
     * layout.
     */
    private boolean mIsTransparent = false;
    /**
     * The most recently created footer view. It stays null until a footer is first created, and
     * until then hideFooter and showFooter do nothing.
     */
    private View mLoadView;

    public HotAdapter(Context context, List<Map<String, Object>> data, boolean isTransparent) {
        mContext = context;
        mData = data;
        mIsTransparent = isTransparent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (!mIsTransparent) {
            if (viewType == TYPE_ITEM) {
                return HotItemViewHolder.newInstance(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_hot, parent, false), mContext);
            } else if (viewType == TYPE_FOOTER) {
                // Inflated without a parent, so it is given explicit params: full width and
                // wrapped height.
                mLoadView = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_loading, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLoadView.setLayoutParams(params);
                return new ProgressViewHolder(mLoadView);
            }
            // Reached for any type other than item or footer, which getItemViewType does not
            // produce in this mode.
            throw new RuntimeException("There is no type that matches the type " + viewType +
                    " + make sure your using types correctly");
        } else {
            // Transparent mode ignores viewType because every position is a row.
            return HotItemViewHolder.newInstance(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_hot_transparent, parent, false), mContext);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer holder has nothing to bind, so only rows get data and listeners.
        if (holder instanceof HotItemViewHolder) {
            final HotItemViewHolder hotItemViewHolder = (HotItemViewHolder) holder;
            hotItemViewHolder.setItem(mData.get(position));
            // Listeners are attached only when one was set before this bind, so rows bound earlier
            // get none until they are bound again.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(hotItemViewHolder.itemView, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickLitener.onItemLongClick(hotItemViewHolder.itemView, position);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        }
    }


    public int getBasicItemCount() {
        // A null list counts as zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemCount() {
        if (!mIsTransparent) {
            // Adds the footer slot, so 5 rows give 6 positions.
            return getBasicItemCount() + 1;
        } else {
            return getBasicItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!mIsTransparent) {
            // Position 0 is an item while there are data rows; with none it is the footer.
            if (isPositionHeader(position) && getBasicItemCount() > 0) {
                return TYPE_ITEM;
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }

    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Has an effect only once a footer has been created. showFooter behaves the same way.
     */
    public void hideFooter() {
        if (mLoadView != null) {
            mLoadView.setVisibility(View.GONE);
        }
    }

    public void showFooter() {
        if (mLoadView != null) {
            mLoadView.setVisibility(View.VISIBLE);
        }
    }
}
