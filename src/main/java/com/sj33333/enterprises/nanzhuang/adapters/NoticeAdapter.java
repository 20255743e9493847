/*
 * Binds a list of notice beans into RecyclerView rows, one row per bean. Each row shows the title,
 * an icon chosen by type, the creation date as month and day, and a title color chosen by read
 * state. The list is held by reference, so changes made elsewhere appear once the caller notifies
 * the adapter.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.androidframework.utils.TimeUtils;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.bean.NoticeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {
    /**
     * Backing list, read by position in both the count and the bind calls.
     */
    private ArrayList<NoticeBean> mList;
    private Context mContext;

    public NoticeAdapter(Context context, ArrayList list) {
        mList = list;
        mContext = context;
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_noticeactivity, parent, false);
        return new NoticeViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        // getType, getIs_read and getCreate_time must not return null, because equals and
        // parseLong are called on them directly.
        holder.mTvTitle.setText(mList.get(position).getTitle());
        //消息类型 1:系统消息 其他:特殊消息
        holder.mIvType.setBackgroundResource(mList.get(position).getType().equals("1") ? R.mipmap.sj_notice_activity_sys : R.mipmap.sj_notice_activity_esp);
        // create_time holds whole seconds as a decimal string, and multiplying by 1000 gives
        // milliseconds, so "60" becomes 60000. A non-numeric value makes parseLong throw
        // NumberFormatException.
        holder.mTvTime.setText(TimeUtils.milliseconds2String(Long.parseLong(mList.get(position).getCreate_time()) * 1000, new SimpleDateFormat("MM-dd")));
        //是否已读 1:已读 其他:未读
        holder.mTvTitle.setTextColor(mList.get(position).getIs_read().equals("1") ? mContext.getResources().getColor(R.color.sj_notice_read_color) : mContext.getResources().getColor(R.color.sj_notice_unread_color));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvType;
        TextView mTvTime;
        TextView mTvType;
        TextView mTvTitle;

        NoticeViewHolder(View view) {
            super(view);
            mIvType = view.findViewById(R.id.iv_noticetype);
            mTvTime = view.findViewById(R.id.tv_notice_time);
            mTvType = view.findViewById(R.id.tv_notice_type);
            mTvTitle = view.findViewById(R.id.tv_notice_title);
        }


    }
}
