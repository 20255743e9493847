/*
 * Feeds a ListView-style adapter from a list of string-keyed maps, one map per comment. Each row
 * shows an avatar, a nickname, a formatted time and the comment text. Rows are inflated once and
 * then reused through a Holder kept in the view tag. The avatar size and the comment indent are
 * set from the screen width at inflation. A constructor flag chooses which map key holds the
 * comment text.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.TimeUtils;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.views.CircleImageView;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewUtils mViewUtils;
    /**
     * True reads the text from "comment_content" and false reads it from "content".
     */
    private boolean mIsHotComment;
    
    public CommentAdapter(Context context, List<Map<String, Object>> list, boolean isHotComment) {
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
        mList = list;
        mIsHotComment = isHotComment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the comments
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment_item, parent, false);
            holder.mIv = (CircleImageView) convertView.findViewById(R.id.iv_comment_user);
            holder.mUser = (TextView) convertView.findViewById(R.id.tv_comment_user);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.mComment = (TextView) convertView.findViewById(R.id.tv_comment_content);
            
            
            // The avatar is a square 12% of the screen width. On a 1080-pixel screen, 0.12 × 1080
            // = 129.6, which casts down to 129 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (0.12 * ViewUtils.SCREEN_WIDTH_PIXELS), (int) (0.12 * ViewUtils.SCREEN_WIDTH_PIXELS));
            holder.mIv.setLayoutParams(params);
            
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The text is indented by the avatar width plus 70 pixels, so 129 + 70 = 199 on that
            // same screen.
            params.setMargins((int) (0.12 * ViewUtils.SCREEN_WIDTH_PIXELS) + 70, 0, 0, 0);
            holder.mComment.setLayoutParams(params);
            
            
            // The tag keeps the Holder, so reused rows skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // Each field is set only when its key maps to a non-null value; otherwise the view keeps
        // what it already shows.
        if (mList.get(position).get("avatar") != null) {
            Glide.with(mContext).load(mList.get(position).get("avatar").toString()).into(holder.mIv);
        }
        
        if (mList.get(position).get("nickname") != null) {
            holder.mUser.setText(mList.get(position).get("nickname").toString());
        }
        
        if (mList.get(position).get("create_time") != null) {
            // The raw create_time string is turned into display text by TimeUtils.getCommentTime.
            holder.mTime.setText(TimeUtils.getCommentTime(mList.get(position).get("create_time").toString()));
        }
        
        if (mIsHotComment) {
            if (mList.get(position).get("comment_content") != null) {
                holder.mComment.setText(mList.get(position).get("comment_content").toString());
            }
        } else {
            if (mList.get(position).get("content") != null) {
                holder.mComment.setText(mList.get(position).get("content").toString());
            }
        }
        
        return convertView;
    }

    public class Holder {
        public CircleImageView mIv;
        public TextView mUser;
        public TextView mTime;
        public TextView mComment;
    }
}
