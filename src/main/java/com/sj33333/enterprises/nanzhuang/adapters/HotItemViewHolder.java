/*
 * Binds one post, given as a map, to a feed row: author avatar and name, body text, a strip of
 * image thumbnails, time, one reply with its own thumbnails, and the comment count. newInstance
 * looks up each child view by id and hands them to the constructor. The adapter then calls setItem
 * on every bind. Because rows are recycled, setItem must reset each field and image strip, not
 * only fill them. Tapping any thumbnail opens ReplyPicPreviewActivity with that strip's full URL
 * list and the tapped index.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyPicPreviewActivity;
import com.sj33333.enterprises.nanzhuang.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotItemViewHolder extends RecyclerView.ViewHolder {

    String TAG = getClass().getSimpleName();
    private Context mContext;
    private final ImageView mIvUser;
    private final TextView mTvUser;
    private final TextView mTvContent;
    private final LinearLayout mLlPics;
    private final LinearLayout mLlPics2;
    private final TextView mTvTime;
    private final TextView mTvOpenComment;
    private final TextView mTvComment;

    public HotItemViewHolder(View itemView, ImageView ivUser, TextView tvUser, TextView tvContent, LinearLayout llPics, LinearLayout llPics2, TextView tvTime, TextView tvOpenComment, TextView tvComment, Context context) {
        super(itemView);
        mIvUser = ivUser;
        mTvUser = tvUser;
        mTvContent = tvContent;
        mLlPics = llPics;
        mLlPics2 = llPics2;
        mTvTime = tvTime;
        mTvOpenComment = tvOpenComment;
        mTvComment = tvComment;
        mContext = context;
        Logger.init(TAG);
    }

    public static HotItemViewHolder newInstance(View itemView, Context context) {
        ImageView ivUser = (ImageView) itemView.findViewById(R.id.iv_hot_userhead);
        TextView tvUser = (TextView) itemView.findViewById(R.id.tv_hot_username);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_hot_title);
        LinearLayout llPics = (LinearLayout) itemView.findViewById(R.id.sv_hot_content);
        LinearLayout llPics2 = (LinearLayout) itemView.findViewById(R.id.sv_hot_reply_content);
        TextView tvTime = (TextView) itemView.findViewById(R.id.tv_hot_time);
        TextView tvOpenComment = (TextView) itemView.findViewById(R.id.tv_hot_comment);
        TextView tvComment = (TextView) itemView.findViewById(R.id.tv_hot_comment_content);
        return new HotItemViewHolder(itemView, ivUser, tvUser, tvContent, llPics, llPics2, tvTime, tvOpenComment, tvComment, context);
    }

    public void setItem(Map<String,Object> item) {

        // Only the string "1" marks a post as anonymous; any other value shows the nickname and a
        // role avatar.
        if (!item.get("is_anonymous").toString().equals("1")) {
            SharedPreferences preferences = mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
            // The stored "visit" flag defaults to true, so the visitor avatar is shown unless the
            // flag was explicitly saved as false.
            boolean isVisitor = preferences.getBoolean("visit",true);
            if (isVisitor) {
                Glide.with(mContext).load(R.drawable.sj_visitors).thumbnail(0.6f).into(mIvUser);
            }else {
                mIvUser.setImageResource(R.drawable.sj_villagers);
            }

            mTvUser.setText(item.get("nickname").toString());
        }else {
            // An anonymous post shows no avatar, not even one a recycled row still holds.
            Glide.with(mContext).clear(mIvUser);
            mIvUser.setImageDrawable(null);
            mTvUser.setText("匿名");
        }
        mTvContent.setText(item.get("content").toString());
        // An empty-string "images" value means no pictures; any other value is expected to be a
        // List of URL strings.
        if (!item.get("images").toString().equals("")) {
            Logger.i("未经处理的 images 图片地址："+item.get("images").toString());
            try {
                final List hotimages = (List) item.get("images");
                // A recycled row may still hold thumbnails from an earlier post, so the strip is
                // emptied before refilling; otherwise images would pile up across binds.
                if (mLlPics.getChildCount()>0) {
                    mLlPics.removeAllViews();
                }
                for (int i = 0;i<hotimages.size();i++) {
                    Logger.i("图片List 不为空");
                    ImageView imageView = new ImageView(mContext);
                    // The loop index is copied into a final local so each click listener knows
                    // which thumbnail was tapped and sends it as "currentitem".
                    final int pos = i;
                    // LayoutParams sizes are raw pixels, so each thumbnail is a 200×200 px square
                    // with a 6 px gap on its right.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,200);
                    params.setMargins(0,0,6,0);
                    imageView.setLayoutParams(params);
                    // thumbnail(0.6f) shows a 60%-size version first, and centerCrop fills the
                    // square without distortion.
                    Glide.with(mContext).load((String)hotimages.get(i)).thumbnail(0.6f).apply(new RequestOptions().centerCrop()).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // putStringArrayListExtra needs an ArrayList, so every URL is copied
                            // from the raw List into a new one at click time.
                            ArrayList list = new ArrayList<>();
                            for (int i = 0;i<hotimages.size();i++) {
                                try {
                                    list.add(hotimages.get(i));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Intent intent = new Intent(mContext, ReplyPicPreviewActivity.class);
                            intent.putStringArrayListExtra("showlist",list);
                            intent.putExtra("currentitem",pos);
                            intent.putExtra("simple","1");
                            mContext.startActivity(intent);
                        }
                    });
                    mLlPics.addView(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if (mLlPics.getChildCount()>0) {
                mLlPics.removeAllViews();
            }
        }
        mTvTime.setText(TimeUtils.getCommentTime(item.get("create_time").toString()));
        // A reply that stringifies to "[]" means none. The comment text and reply strip are
        // cleared so a recycled row does not show an older reply.
        if (item.get("reply").toString().equals("[]")) {
            mTvComment.setText(null);
            if (mLlPics2.getChildCount()>0) {
                mLlPics2.removeAllViews();
            }
        }else {
            try {
                // For example, nickname "Li" and reply_content "ok" give "Li：ok". The separator is
                // a full-width colon.
                String content = ((JSONObject)item.get("reply")).get("nickname")+"："+((JSONObject)item.get("reply")).get("reply_content");
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                // The span ends at the length of nickname plus colon, so in the "Li：ok" example
                // only indices 0–3 ("Li：") turn blue.
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue)), 0, (((JSONObject)item.get("reply")).get("nickname")+"：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvComment.setText(style);
                // The same empty-string convention as the post images: "" means no reply pictures;
                // otherwise a List of URLs.
                if (!((JSONObject)item.get("reply")).get("images").equals("")) {
                    final List hotreplyimages = (List) ((JSONObject)item.get("reply")).get("images");
                    if (mLlPics2.getChildCount()>0) {
                        mLlPics2.removeAllViews();
                    }
                    for (int i = 0;i<hotreplyimages.size();i++) {
                        ImageView imageView = new ImageView(mContext);
                        final int pos = i;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,200);
                        params.setMargins(0,0,6,0);
                        imageView.setLayoutParams(params);
                        // The load is wrapped on its own, so one bad entry leaves a blank square
                        // but still gets a click listener and is added to the strip.
                        try {
                            Glide.with(mContext).load((String) hotreplyimages.get(i)).thumbnail(0.6f).apply(new RequestOptions().centerCrop()).into(imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList list = new ArrayList<>();
                                for (int i = 0;i<hotreplyimages.size();i++) {
                                    try {
                                        list.add(hotreplyimages.get(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Intent intent = new Intent(mContext, ReplyPicPreviewActivity.class);
                                intent.putStringArrayListExtra("showlist",list);
                                intent.putExtra("currentitem",pos);
                                intent.putExtra("simple","1");
                                mContext.startActivity(intent);
                            }
                        });
                        mLlPics2.addView(imageView);
                    }
                }else {
                    if (mLlPics2.getChildCount()>0) {
                        mLlPics2.removeAllViews();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The count text is set last and outside every try block, so it updates even when the
        // image or reply parsing failed.
        mTvOpenComment.setText(item.get("comment_count").toString());
    }
}
