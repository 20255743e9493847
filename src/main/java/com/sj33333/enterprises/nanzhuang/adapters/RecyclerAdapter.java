/*
 * Feeds a list of string-keyed maps into RecyclerView rows in one of two modes chosen at
 * construction. In home mode every row is an item built from the home layout. Otherwise the list
 * is followed by one extra loading footer row, whose view the adapter keeps so that hideFooter and
 * showFooter can toggle it. Item rows show a title, either a description or a formatted creation
 * date, and a type icon, and they report clicks to an optional listener.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Replaced by the constructor argument, which may be null, and the count methods treat null as
     * an empty list.
     */
    private List<Map<String, Object>> mList = new ArrayList<>();
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 3;
    private boolean mIsHome = false;
    /**
     * Only the most recently created footer view is kept. Hide and show act on that view and do
     * nothing before any footer exists.
     */
    private View mLoadView;

    public RecyclerAdapter(Context context, List<Map<String, Object>> list, boolean isHome) {
        mContext = context;
        mList = list;
        mIsHome = isHome;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!mIsHome) {
            if (viewType == TYPE_ITEM) {
                View item_view = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_item_test, parent, false);
                return RecyclerItemViewHolder.newInstance(item_view);
            }
            if (viewType == TYPE_FOOTER) {
                // Inflated without a parent, so it gets no layout params from the RecyclerView,
                // and they are set by hand right after.
                mLoadView = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_loading, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mLoadView.setLayoutParams(layoutParams);
                return new ProgressViewHolder(mLoadView);
            }

            // Only a view type other than item or footer reaches this point.
            throw new RuntimeException("There is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        } else {
            View item_view = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_item_home, parent, false);
            return RecyclerItemViewHolder.newInstance(item_view);
        }

    }

    public int getBasicItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemCount() {
        // Non-home mode adds one for the footer, so three entries give a count of four.
        if (!mIsHome)
            return getBasicItemCount() + 1;
        else
            return getBasicItemCount();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof RecyclerItemViewHolder) {
            final RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
            if (null != mList && mList.size() > 0) {
                // Title and type may be absent, but create_time must be present whenever the
                // description is missing or empty, or toString throws.
                if (mList.get(position).get("title") != null)
                    holder.setItemText(mList.get(position).get("title").toString());
                // An empty description falls back to create_time converted with the yyyy-MM-dd
                // pattern.
                if((mList.get(position).get("description") != null) && (!mList.get(position).get("description").toString().isEmpty()))
                    holder.setmItemTextView2(mList.get(position).get("description").toString());
                else
                    holder.setmItemTextView2(TimeUtils.TimeStampDate(mList.get(position).get("create_time").toString(), "yyyy-MM-dd"));
                if (mList.get(position).get("type") != null)
                    holder.setItemType(mList.get(position).get("type").toString());
                else
                    holder.setItemType(null);
            }
            if (null != mOnItemClickLitener) {
                // The handlers capture the bind-time position, which matches the list index
                // because the footer comes last.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(holder.itemView, position);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickLitener.onItemLongClick(holder.itemView, position);
                        return true;
                    }
                });

            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        if (!mIsHome) {
            if (isPositionHeader(position)) {
                return TYPE_ITEM;
            }
            // Position 0 is always an item, and otherwise the last position, count minus one, is
            // the footer. With three entries the count is four and position 3 is the footer.
            return position == (getItemCount() - 1) ? TYPE_FOOTER : TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }

    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }


    /**
     * This changes only visibility, so the footer row still counts in getItemCount.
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
