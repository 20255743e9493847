/*
 * Builds the comment list screen: it inflates the layout, wires a write-comment button that needs
 * a saved login token, and drives a pull-to-refresh RecyclerView of CommentBean rows. A refresh
 * asks the owning Comment4Fragment for page "0" and resets the page counter to 1. A load-more
 * raises the counter and fetches that page with its own callback, which parses the JSON, turns its
 * "data" list into beans through dataTransform and hands them to updateViewByData.
 * updateViewByData reads the shared counter to choose between replacing and appending, and to pick
 * which indicator to close.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyActivity;
import com.sj33333.enterprises.nanzhuang.activity.MyQuestionActivity;
import com.sj33333.enterprises.nanzhuang.adapters.Comment3Adapter;
import com.sj33333.enterprises.nanzhuang.bean.CommentBean;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.fragment.Comment4Fragment;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ViewModelComment3 implements BGARefreshLayout.BGARefreshLayoutDelegate {

    public TextView title;

    private ImageView btnWriteComment;
    public BGARefreshLayout refreshView;
    private RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;
    /**
     * Backing list for the adapter: cleared and refilled on page 1, grown on later pages.
     */
    private ArrayList<CommentBean> beanList = new ArrayList<>();
    public View mView;
    private Context context;
    private Comment3Adapter adapter;
    /**
     * Page last requested: set to 1 by a refresh, raised by one per load-more and lowered again
     * when that request fails.
     */
    private int mMorePageNumber = 1;
    private Comment4Fragment fragment;

    /**
     * The whole view tree is built here, so mView, title and refreshView are usable right after
     * construction; the layout is inflated without a parent.
     */
    public ViewModelComment3(final Context context, Comment4Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        mView = LayoutInflater.from(context).inflate(
                R.layout.fragment_comment3, null);
        btnWriteComment = (ImageView) mView.findViewById(R.id.btn_write_comment);
        title = (TextView) mView.findViewById(R.id.tv_comment_title);
        btnWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored token counts as logged out, so a toast is shown and the reply
                // screen is not opened.
                if (SJExApi.getSP(context, "curToken").equals("")) {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                context.startActivity(new Intent(context, ReplyActivity.class));
            }
        });

        recyclerView = (RecyclerView) mView.findViewById(R.id.rl_comment2);
        // ColorDrawable has no intrinsic height (-1), so
        // setHeight(0) replaces it. Each item then gets a bottom offset of 0 + 25 + 0 = 25 px, and
        // the red bar is drawn with zero height.
        Divider dividerR = new Divider(new ColorDrawable(Color.RED), LinearLayoutManager.VERTICAL);
        dividerR.setMargin(0, 25, 0, 0);
        dividerR.setHeight(0);
        recyclerView.addItemDecoration(dividerR);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        refreshView = (BGARefreshLayout) mView.findViewById(R.id.rl_listview_refresh);
        refreshView.setDelegate(this);
    }

    //刷新列表
    public void updateViewByData(ArrayList<CommentBean> list) {
        // Page 1 replaces the list, so a refresh returning 10 rows after 30 were loaded leaves 10;
        // any later page is appended, so page 2 with 10 rows turns 10 into 20.
        if (mMorePageNumber == 1) {
            beanList.clear();
            beanList.addAll(list);
        } else {
            for (CommentBean bean : list) {
                beanList.add(bean);
            }
        }
        // The first batch creates and attaches the adapter and closes the refresh indicator even
        // if it came from a load-more; after that, the page counter picks the indicator to close
        // before the adapter is told the data changed.
        if (adapter == null) {
            adapter = new Comment3Adapter(context, beanList);
            recyclerView.setAdapter(adapter);
            refreshView.endRefreshing();

        } else {
            if (mMorePageNumber != 1)
                refreshView.endLoadingMore();
            else
                refreshView.endRefreshing();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        fragment.refreshHot(fragment.showPerson, "0");
        // Resetting to 1 makes the next updateViewByData replace the list instead of appending to
        // it.
        mMorePageNumber = 1;
    }

    /**
     * load more
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // The counter moves before the request, so the callback's updateViewByData sees a page
        // above 1 and appends.
        mMorePageNumber++;
        fragment.refreshHot(fragment.showPerson, String.valueOf(mMorePageNumber), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {
                // The failed page is asked for again on the next load-more.
                mMorePageNumber--;
                refreshLayout.endLoadingMore();
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    Map<String, Object> replymap = new Gson().fromJson(response, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    List<Map<String, Object>> responseList = (List<Map<String, Object>>) replymap.get("data");
                    dataTransform(responseList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure still goes through dataTransform; its null list yields an
                    // empty batch, so updateViewByData runs and the indicator is still closed.
                    dataTransform(null);
                }
            }
        });
        // Returning true tells the layout that loading is under way and will be ended by
        // endLoadingMore.
        return true;
    }

    /**
     * Builds one CommentBean per response map and always ends by calling updateViewByData. A
     * missing field or a wrongly typed value throws inside the loop; the exception is caught, the
     * rows built so far are kept and the rest are dropped.
     */
    public void dataTransform(List<Map<String, Object>> responseList) {
        ArrayList<CommentBean> list = new ArrayList<CommentBean>();
        try {
            for (Map<String, Object> map : responseList) {
                CommentBean bean = new CommentBean();
                bean.addQuestTime(map.get("format_create_time").toString());
                if (map.get("reply_time") != null)
                    bean.addAnswerTime(map.get("format_reply_time").toString());
                bean.addQuestionContent(map.get("content").toString());
                //answer内容
                if (map.get("reply_content") != null){
                    bean.addAnswerContent(map.get("reply_content").toString());}

                // Gson reads a numeric count as a Double ("5.0"), text as "5".
                bean.addGoodCount((int) Double.parseDouble(map.get("like_count").toString()));
                //自己的题目
                bean.addQuestPhoto((ArrayList<String>) map.get("img"));
                if (map.get("reply_img") != null){
                    bean.addAnswerPhoto((ArrayList<String>) map.get("reply_img"));}

                bean.addId(map.get("id").toString());
                bean.addIsFinish(map.get("is_finish").toString());
                // Gson gives JSON booleans as Boolean and JSON arrays as ArrayList, which the
                // casts here and above rely on.
                bean.addIsLike((Boolean)map.get("is_like"));
                bean.addMemberId((String)map.get("member_id"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateViewByData(list);
    }
    /**
     * 显示分割线
     */

    public class Divider extends RecyclerView.ItemDecoration {

        private Drawable mDivider;
        private int mOrientation;

        private int leftMargin = 0;
        private int topMargin = 0;
        private int rightMargin = 0;
        private int bottomMargin = 0;
        /**
         * Thickness along the list axis: height is used for vertical lists, width for horizontal
         * ones. Both start as the drawable's intrinsic size.
         */
        private int width;
        private int height;


        public Divider(Drawable drawable, int orientation) {
            setDivider(drawable);
            setOrientation(orientation);
        }

        private void setDivider(Drawable drawable) {
            mDivider = drawable;

            if (mDivider == null) {
                mDivider = new ColorDrawable(Color.RED);
            }
            width = mDivider.getIntrinsicWidth();
            height = mDivider.getIntrinsicHeight();
        }


        private void setOrientation(int orientation) {

            // Only the two LinearLayoutManager orientations are accepted; anything else throws.
            if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
                throw new IllegalArgumentException("invalid orientation");
            }

            mOrientation = orientation;

        }

        public void setMargin(int left, int top, int right, int bottom) {
            leftMargin = left;
            topMargin = top;
            rightMargin = right;
            bottomMargin = bottom;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            super.onDraw(c, parent, state);

            if (mOrientation == LinearLayoutManager.HORIZONTAL) {

                drawHorizontal(c, parent);

            } else {

                drawVertical(c, parent);

            }

        }

        public void drawHorizontal(Canvas canvas, RecyclerView parent) {

            // The bar spans the parent's padded height less the top and bottom margins, and it
            // starts leftMargin past the child's right edge plus its layout margin.
            final int top = parent.getPaddingTop() + topMargin;
            final int bottom = parent.getHeight() - parent.getPaddingBottom() - bottomMargin;

            final int childcount = parent.getChildCount();

            for (int i = 0; i < childcount; i++) {

                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int left = child.getRight() + layoutParams.rightMargin + leftMargin;
                final int right = left + width;

                mDivider.setBounds(left, top, right, bottom);

                mDivider.draw(canvas);
            }
        }

        public void drawVertical(Canvas canvas, RecyclerView parent) {

            // The bar spans the padded width less the side margins; for example, a 1080 px parent
            // with no padding and rightMargin 20 is drawn from leftMargin to 1060.
            final int left = parent.getPaddingLeft() + leftMargin;
            final int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;

            final int childcount = parent.getChildCount();

            for (int i = 0; i < childcount; i++) {

                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

                // topMargin pushes the bar down inside the gap, so the gap's size, topMargin +
                // height + bottomMargin, matches getItemOffsets.
                final int top = child.getBottom() + layoutParams.bottomMargin + topMargin;
                final int bottom = top + height;

                mDivider.setBounds(left, top, right, bottom);

                mDivider.draw(canvas);

            }

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);

            if (mOrientation == LinearLayoutManager.HORIZONTAL) {

                // Only the trailing side gets space; for example, width 2 with margins 4 and 4
                // adds 10 px to the right of every item, the last included.
                outRect.set(0, 0, width + leftMargin + rightMargin, 0);

            } else {

                outRect.set(0, 0, 0, height + topMargin + bottomMargin);

            }
        }
    }

    /**
     * Shows the back row and makes it finish the host; the context passed to the constructor must
     * then be a MyQuestionActivity, or the click throws ClassCastException.
     */
    public void setBtnBack() {
        LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.ll_back);
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyQuestionActivity) context).finish();
            }
        });

    }
}
