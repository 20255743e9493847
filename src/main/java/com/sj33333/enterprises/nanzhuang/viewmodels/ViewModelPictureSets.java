/*
 * Runs a two-column picture grid under a pull-to-refresh frame. Pulling down asks the hosting
 * PictureSetsActivity to reload with its intent's "news_id"; results come in through
 * updateViewByData, and any message posted to refreshHandler ends the refresh animation.
 * updateViewByData builds parallel lists of image urls and descriptions, which a tapped cell
 * passes with its position to ReplyPicPreviewActivity. mContext must be a PictureSetsActivity,
 * because the back button and the refresh both cast it.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.PictureSetsActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyPicPreviewActivity;
import com.sj33333.enterprises.nanzhuang.adapters.PictureSetsAdapter;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.MaterialHeader;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.PtrDefaultHandler;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.PtrFrameLayout;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewModelPictureSets extends RootViewModel {

    private Context mContext;
    private ViewUtils mViewUtils;
    private PictureSetsAdapter mPictureSetsAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<String> mListPics = new ArrayList<>();
    private ArrayList<String> mListTitles = new ArrayList<>();

    public ViewModelPictureSets(Context context) {
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
        setView(mContext, R.layout.activity_picturesets);
        customViews();
    }

    @Override
    protected void customViews() {
        getView().findViewById(R.id.tv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PictureSetsActivity) mContext).finish();
            }
        });
        mPtrFrameLayout = (PtrFrameLayout) getView().findViewById(R.id.uptr_picturesets);
        mPtrFrameLayout.setPinContent(true);
        final MaterialHeader materialHeader = new MaterialHeader(mContext);
        materialHeader.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(materialHeader, 0);
        // Registers the header so it is told of the frame's pull and refresh events.
        mPtrFrameLayout.addPtrUIHandler(materialHeader);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh only starts when the default check reports that the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((PictureSetsActivity) mContext).refreshPicture(((PictureSetsActivity) mContext).getIntent().getStringExtra("news_id"));
            }
        });
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rv_picturesets);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    @Override
    public void updateViewByData(final List<Map<String, Object>> data) {
        // Needs at least one map; a null first map, no "images" value or an empty array leaves the
        // grid as it was.
        if (data.get(0) != null && data.get(0).get("images") != null && ((JSONArray) data.get(0).get("images")).length() > 0) {
            // Both lists are rebuilt from scratch, so a refresh replaces their contents rather
            // than appending.
            mListPics.clear();
            mListTitles.clear();
            int size = ((JSONArray) data.get(0).get("images")).length();
            for (int i = 0; i < size; i++) {
                try {
                    // If an entry has no "image", the exception skips that entry before either
                    // list grows, so both lists keep the same length. Example: [{image:a,
                    // image_description:x}, {image:b}] gives pictures [a, b] and titles [x, null].
                    mListPics.add(((JSONObject) ((JSONArray) data.get(0).get("images")).get(i)).getString("image"));
                    // missing or null descriptions keep the title list aligned with the picture list
                    if (!((JSONObject) ((JSONArray) data.get(0).get("images")).get(i)).isNull("image_description")) {
                        mListTitles.add(((JSONObject) ((JSONArray) data.get(0).get("images")).get(i)).getString("image_description"));
                    } else {
                        mListTitles.add(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter receives the whole first map, while the click handler uses the lists
            // built above.
            mPictureSetsAdapter = new PictureSetsAdapter(mContext, data.get(0));
            mPictureSetsAdapter.setOnItemClickLitener(new PictureSetsAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(mContext, ReplyPicPreviewActivity.class);
                    intent.putStringArrayListExtra("showlist", mListPics);
                    intent.putStringArrayListExtra("titlelist", mListTitles);
                    // position is the tapped grid cell; with both full lists passed, the preview
                    // can open on that picture.
                    intent.putExtra("currentitem", position);
                    intent.putExtra("simple", "1");
                    mContext.startActivity(intent);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
            mRecyclerView.setAdapter(mPictureSetsAdapter);
        }
    }

    /**
     * Handler() binds to the thread that builds this object; every message, whatever it holds,
     * just completes the running refresh.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPtrFrameLayout.refreshComplete();
        }
    };
}
