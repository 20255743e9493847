/*
 * Binds CommentBean items to RecyclerView rows: question and answer text, times, up to three
 * thumbnails per side, a preview link for each photo strip and a detail link. After the
 * stored-token check, the like listener changes the bean and the row at once, then posts the item
 * id to addLike. On a network error or a status other than 1, the listener reverses the count, the
 * icon and the flag. On status 1 it disables the count view and adds credit. Because each listener
 * changes the bean held in dataList, the next bind of that position shows whichever state was
 * left.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

/**
 * Uses the same row layout as Comment2Adapter. Here the like is shown before the server answers
 * and rolled back if the request fails or the server rejects it.
 */
public class Comment3Adapter extends RecyclerView.Adapter<Comment3Adapter.VH> {
  /**
   * Backing list, kept by reference from the caller. A null argument becomes an empty ArrayList.
   */
  private List<CommentBean> dataList;
  /**
   * Used to inflate rows, run Glide loads, look up colours, show toasts and start activities.
   */
  private Context context;

  public Comment3Adapter(Context context, ArrayList<CommentBean> dataList) {
    if (dataList == null) {
      this.dataList = new ArrayList<>();
    } else this.dataList = dataList;

    this.context = context;
  }

  @Override
  public Comment3Adapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflates the same row layout for every position; viewType is not used.
    return new VH(LayoutInflater.from(context).inflate(R.layout.adapter_comment_item2, parent, false));
  }

  @Override
  public void onBindViewHolder(final VH holder, final int position) {
    // The bean is final so the listeners can capture it and change the object stored in the list.
    final CommentBean bean = dataList.get(position);
    holder.tvGood.setText(bean.tvGood + " 个赞");
    holder.qtContent.setText(bean.qtContent);
    holder.ansContent.setText(bean.ansContent);
    holder.qtTime.setText(bean.qtTime);
    holder.ansTime.setText(bean.ansTime);


    // qt1 alone decides whether the question strip shows. With qt1 set, an empty qt2 or qt3 slot
    // is filled with a flat colour instead of keeping a recycled image.
    if (!TextUtils.isEmpty(bean.qt1)) {
      holder.qtPhotoArea.setVisibility(View.VISIBLE);
      Glide.with(context).load(bean.qt1).into(holder.qt1);
      if (!TextUtils.isEmpty(bean.qt2)) {
        Glide.with(context).load(bean.qt2).into(holder.qt2);
      } else {
        holder.qt2.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
      }
      if (!TextUtils.isEmpty(bean.qt3)) {
        Glide.with(context).load(bean.qt3).into(holder.qt3);
      } else {
        holder.qt3.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
      }
    } else {
      holder.qtPhotoArea.setVisibility(View.GONE);
    }

    // ans1 plays the same role for the answer strip and its second and third slots.
    if (!TextUtils.isEmpty(bean.ans1)) {
      Glide.with(context).load(bean.ans1).into(holder.ans1);
      holder.ansPhotoArea.setVisibility(View.VISIBLE);
      if (!bean.ans2.equals("")) {
        Glide.with(context).load(bean.ans2).into(holder.ans2);
      } else {
        holder.ans2.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
      }
      if (!bean.ans3.equals("")) {
        Glide.with(context).load(bean.ans3).into(holder.ans3);
      } else {
        holder.ans3.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.sj_fofofo)));
      }
    } else {
      holder.ansPhotoArea.setVisibility(View.GONE);
    }

    // Both strips open the preview with their full photo list, whichever thumbnail was tapped.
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

    // The detail screen gets the item id as hotchat_id and the finish flag.
    holder.btnDetail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra("hotchat_id", bean.id);
        intent.putExtra("is_finish", bean.isFinish);
        // isMyQ is true only when the session has user info and the bean's memberId equals the
        // member_id of that info's first data entry. Without user info it is false.
        if (Session.getUserInfoEx() != null) {
          intent.putExtra("isMyQ", bean.memberId.equals(Session.getUserInfoEx().data.get(0).member_id));
        } else {
          intent.putExtra("isMyQ", false);
        }
        context.startActivity(intent);
      }
    });

    // A liked bean gets the pressed icon and no listener. An unliked bean gets the plain icon and
    // the listener below.
    if (!bean.isLike) {
      holder.like.setImageResource(R.drawable.sj_good);
      holder.tvGood.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // An empty stored token stops here with a login prompt, before any state changes or any
          // request is sent.
          String token = SJExApi.getSP(context, "curToken");
          if (token.equals("")) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            return;
          }
          // Update the like state optimistically; reverted below if the like is not saved
          holder.like.setImageResource(R.drawable.like_pressed);
          bean.isLike = true;
          // The pre-increment shows the new count at once, so 5 becomes "6 个赞" before the request
          // returns.
          holder.tvGood.setText((++bean.tvGood) + " 个赞");
          PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://api.example/index.php/Api/Hotchat/addLike/");
          postFormBuilder.addHeader("TOKEN", token);
          postFormBuilder.addParams("hotchat_id", bean.id).headers(SJExApi.getHeaderMap(context));
          postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {
              // Nothing was saved, so the optimistic like is undone as on a rejection.
              holder.tvGood.setText((--bean.tvGood) + " 个赞");
              holder.like.setImageResource(R.drawable.sj_good);
              bean.isLike = false;
            }

            @Override
            public void onResponse(String response, int id) {
              try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" keeps the optimistic state. It also stops the count view taking
                // clicks and adds credit with the argument "2".
                if (jsonObject.get("status").toString().equals("1")) {
                  holder.tvGood.setClickable(false);
                  new CreditUtil(context).addCredit("2");
                } else {
                  // Any other status undoes the change, so 6 goes back to 5. It also restores the
                  // plain icon and clears isLike, so the listener is still live for another try.
                  holder.tvGood.setText((--bean.tvGood) + " 个赞");
                  holder.like.setImageResource(R.drawable.sj_good);
                  bean.isLike = false;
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
      // A recycled holder may still carry another row's like listener.
      holder.tvGood.setOnClickListener(null);
    }
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }


  /**
   * Caches the row's views once per inflated row, so binding skips repeated lookups.
   */
  protected static class VH extends RecyclerView.ViewHolder {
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
