/*
 * Binds each CommentBean to a RecyclerView row that shows question and answer text, their times,
 * up to three thumbnails per side and a like count. Tapping a photo strip opens
 * ReplyPicPreviewActivity with that side's photo list. The detail link opens
 * QuestionDetailActivity with the item id, the finish flag and whether the logged-in member asked
 * the question. Tapping the like count posts the item id to the addLike endpoint, but only when a
 * token is stored. The row switches to the liked state, raises the count and adds credit only
 * after the server answers with status 1. The listeners change the same bean objects held in
 * dataList, so a later bind of that position shows the updated state.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyPicPreviewActivity;
import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.activity.QuestionDetailActivity;
import com.sj33333.enterprises.nanzhuang.bean.CommentBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.CreditUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment2Adapter extends RecyclerView.Adapter<Comment2Adapter.VH> {
    /**
     * Backing list, kept by reference from the caller. A null argument becomes an empty ArrayList,
     * so getItemCount and onBindViewHolder never see null.
     */
    private List<CommentBean> dataList;
    /**
     * Used to inflate rows, run Glide loads, look up colours and start activities from the click
     * listeners.
     */
    private Context context;

    public Comment2Adapter(Context context, ArrayList<CommentBean> dataList) {
        if (dataList == null) {
            this.dataList = new ArrayList<>();
        } else this.dataList = dataList;

        this.context = context;
    }

    @Override
    public Comment2Adapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout and viewType is ignored. attachToRoot is false because
        // RecyclerView adds the view itself.
        return new VH(LayoutInflater.from(context).inflate(R.layout.adapter_comment_item2, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The bean is final so the listeners below can capture it and change the very object
        // stored in the list.
        final CommentBean bean = dataList.get(position);
        // The count is shown with a fixed suffix, so a tvGood of 5 reads "5 个赞".
        holder.tvGood.setText(bean.tvGood + " 个赞");
        holder.qtContent.setText(bean.qtContent);
        holder.ansContent.setText(bean.ansContent);
        holder.qtTime.setText(bean.qtTime);
        holder.ansTime.setText(bean.ansTime);


        // qt1 alone decides whether the question strip is visible: with qt1 empty the strip is
        // hidden even if qt2 or qt3 are set. With qt1 set, an empty qt2 or qt3 slot is painted a
        // flat colour, so a recycled ImageView does not keep an image from another row.
        if (!TextUtils.isEmpty(bean.qt1)) {
            holder.qtPhotoArea.setVisibility(View.VISIBLE);
            // centerCrop fills the slot, and the placeholder colour shows until the image arrives.
            Glide.with(context).load(bean.qt1).apply(new RequestOptions().centerCrop().placeholder(R.color.sj_eeeeee)).into(holder.qt1);
            if (!TextUtils.isEmpty(bean.qt2)) {
                Glide.with(context).load(bean.qt2).apply(new RequestOptions().centerCrop().placeholder(R.color.sj_eeeeee)).into(holder.qt2);
            } else {
                holder.qt2.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
            }
            if (!TextUtils.isEmpty(bean.qt3)) {
                Glide.with(context).load(bean.qt3).apply(new RequestOptions().centerCrop().placeholder(R.color.sj_eeeeee)).into(holder.qt3);
            } else {
                holder.qt3.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
            }
        } else {
            holder.qtPhotoArea.setVisibility(View.GONE);
        }

        // ans1 plays the same role for the answer strip, and empty second or third slots get the
        // same flat colour.
        if (!TextUtils.isEmpty(bean.ans1)) {
            Glide.with(context).load(bean.ans1).apply(new RequestOptions().centerCrop().placeholder(R.color.sj_eeeeee)).into(holder.ans1);
            holder.ansPhotoArea.setVisibility(View.VISIBLE);
            if (!bean.ans2.equals("")) {
                Glide.with(context).load(bean.ans2).apply(new RequestOptions().centerCrop().placeholder(R.color.sj_eeeeee)).into(holder.ans2);
            } else {
                holder.ans2.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
            }
            if (!bean.ans3.equals("")) {
                Glide.with(context).load(bean.ans3).apply(new RequestOptions().centerCrop().placeholder(R.color.sj_eeeeee)).into(holder.ans3);
            } else {
                holder.ans3.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
            }
        } else {
            holder.ansPhotoArea.setVisibility(View.GONE);
        }

        // Tapping anywhere on a strip opens the preview with that side's whole photo list, not
        // only the tapped thumbnail.
        holder.qtPhotoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReplyPicPreviewActivity.class);
                intent.putStringArrayListExtra("showlist", bean.arrayQuestPhoto);
                intent.putExtra("simple", "1");
                context.startActivity(intent);
            }
        });
        holder.ansPhotoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReplyPicPreviewActivity.class);
                intent.putStringArrayListExtra("showlist", bean.arrayAnswerPhoto);
                intent.putExtra("simple", "1");
                context.startActivity(intent);
            }
        });

        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                // The detail screen receives the bean id as hotchat_id, along with the finish
                // flag.
                intent.putExtra("hotchat_id", bean.id);
                intent.putExtra("is_finish", bean.isFinish);
                // isMyQ compares the bean's memberId with the first member entry in the session
                // user info. Without user info it is false. Any exception while reading it, such
                // as an empty data list, also falls back to false, so the detail screen still
                // opens.
                try {
                    if (Session.getUserInfoEx() != null) {
                        intent.putExtra("isMyQ", bean.memberId.equals(Session.getUserInfoEx().data.get(0).member_id));
                    } else {
                        intent.putExtra("isMyQ", false);
                    }
                } catch (Exception e) {
                    intent.putExtra("isMyQ", false);
                }
                context.startActivity(intent);
            }
        });

        // The like listener is attached only while the bean is not yet liked. An already-liked row
        // shows the pressed icon and drops any listener a recycled holder still carries.
        if (!bean.isLike) {
            holder.like.setImageResource(R.drawable.sj_good);
            holder.tvGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty stored token counts as logged out: the user gets a prompt and no
                    // request is sent.
                    String token = SJExApi.getSP(context, "curToken");
                    if (token.equals("")) {
                        SJExApi.toast(context, "请先登录");
                        return;
                    }
                    // The form body carries only the item id, as hotchat_id.
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://api.example/index.php/Api/Hotchat/addLike/");
                    postFormBuilder.addParams("hotchat_id", bean.id);
                    // Request headers come from SJExApi.getHeaderMap. The token read above serves
                    // only the login check.
                    postFormBuilder.headers(SJExApi.getHeaderMap(context));
                    postFormBuilder.build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int code, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only status "1" counts as success. Any other status leaves the
                                // row as it was, and a body that is not JSON is only logged.
                                if (jsonObject.get("status").toString().equals("1")) {
                                    // On success the count view stops taking clicks, the icon
                                    // switches to pressed and the bean is marked liked, so later
                                    // binds take the already-liked branch. The pre-increment turns
                                    // 5 into 6, and the text reads "6 个赞".
                                    holder.tvGood.setClickable(false);
                                    holder.like.setImageResource(R.drawable.like_pressed);
                                    bean.isLike = true;
                                    holder.tvGood.setText((++bean.tvGood) + " 个赞");
                                    // Credit is added with the argument "2", and only for a like
                                    // the server confirmed.
                                    new CreditUtil(context).addCredit("2");
                                    dataList.set(position, bean);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            holder.like.setImageResource(R.drawable.like_pressed);
            holder.tvGood.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Holds the row's views, found once per inflated row, so binding never repeats the
     * findViewById lookups.
     */
    public static class VH extends RecyclerView.ViewHolder {
        TextView qtContent;
        TextView ansContent;
        TextView qtTime;
        TextView ansTime;
        ImageView qt1;
        ImageView qt2;
        ImageView qt3;
        ImageView ans1;
        ImageView ans2;
        ImageView ans3;
        TextView tvGood;
        TextView btnDetail;
        LinearLayout qtPhotoArea;
        LinearLayout ansPhotoArea;
        ImageView like;

        public VH(View itemView) {
            super(itemView);
            qtContent = (TextView) itemView.findViewById(R.id.tv_comment_qt_content);
            ansContent = (TextView) itemView.findViewById(R.id.tv_comment_ans_content);
            qtTime = (TextView) itemView.findViewById(R.id.tv_question_time);
            ansTime = (TextView) itemView.findViewById(R.id.tv_answer_time);
            ansPhotoArea = (LinearLayout) itemView.findViewById(R.id.ll_answer_photo_area);
            qtPhotoArea = (LinearLayout) itemView.findViewById(R.id.ll_quest_photo_area);

            qt1 = (ImageView) itemView.findViewById(R.id.iv_comment_qt_1);
            qt2 = (ImageView) itemView.findViewById(R.id.iv_comment_qt_2);
            qt3 = (ImageView) itemView.findViewById(R.id.iv_comment_qt_3);

            ans1 = (ImageView) itemView.findViewById(R.id.iv_comment_ans_1);
            ans2 = (ImageView) itemView.findViewById(R.id.iv_comment_ans_2);
            ans3 = (ImageView) itemView.findViewById(R.id.iv_comment_ans_3);

            tvGood = (TextView) itemView.findViewById(R.id.tv_comment_good);

            btnDetail = (TextView) itemView.findViewById(R.id.tv_comment_detail);

            like = (ImageView) itemView.findViewById(R.id.iv_like);
        }
    }


}
