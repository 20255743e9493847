/*
 * Renders the latest-news block: the first entry of item_list becomes a featured image and title,
 * and the remaining entries fill a list through TestAdapter. customViews sizes the list to 30% and
 * the featured image to 35% of ViewUtils.SCREEN_HEIGHT_PIXELS and wires the "more" link to
 * MainActivity. updateViewByData then fills the content. Taps on the featured frame or on a list
 * row only show a toast through SJExApi.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.TestAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.StaticListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewModelLatest extends RootViewModel {
    private List<View> mViews = new ArrayList<>();//最新新闻viewpager图片的集合
    private StaticListView mLvLatest;

    private ImageView mIvLatest;
    private TextView mTvHeader;
    private TextView mViewPagerTitle;
    private TextView mTVMore;
    private List<String> mLastestTitles = new ArrayList<>();//最新新闻viewpager标题的集合
    public int mViewPagerCurrentItem = 0;
    private FrameLayout mFlLatest;
    private TextView mTvLatest;
    public ScheduledExecutorService mScheduledExecutorService;
    /**
     * Holds the adapter built by the latest updateViewByData call, or null before the first one.
     */
    public TestAdapter mAdapter;

    private Context mContext;

    public ViewModelLatest(Context context) {
        mContext = context;
        // setView comes before customViews, which looks its views up against it.
        setView(context, R.layout.activity_home_latest);
        customViews();
    }

    @Override
    protected void customViews() {
        mTvHeader = (TextView) findViewById(R.id.tv_header);
        mLvLatest = (StaticListView) findViewById(R.id.lv_latest);
        ViewGroup.LayoutParams params = mLvLatest.getLayoutParams();
        // The instance is not kept; it is constructed ahead of the read of the static
        // ViewUtils.SCREEN_HEIGHT_PIXELS on the next line.
        new ViewUtils(mContext);
        // The int cast truncates; for example, a 1920-pixel screen gives 576 pixels.
        params.height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * .3);
        mLvLatest.setLayoutParams(params);

        mViewPagerTitle = (TextView) findViewById(R.id.tv_latest_title);
        mTVMore = (TextView) getView().findViewById(R.id.tv_latest_more);
        mTVMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // "More" opens MainActivity with pid "0" and no homeid or title extras.
                intent.putExtra("pid", "0");
                mContext.startActivity(intent);
            }
        });
        mIvLatest = (ImageView) findViewById(R.id.iv_home_latest);
        ViewGroup.LayoutParams params1 = mIvLatest.getLayoutParams();
        // With a 1920-pixel screen this gives 672 pixels. The params object is changed in place
        // and is not passed back through setLayoutParams.
        params1.height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * .35);
        // This looks up the same tv_latest_title view as mViewPagerTitle, so both fields refer to
        // one TextView.
        mTvLatest = (TextView) findViewById(R.id.tv_latest_title);
        mFlLatest = (FrameLayout) findViewById(R.id.fl_home_latest);
    }

    @Override
    public void updateViewByData(List<Map<String, Object>> data) {
        // Same preconditions as the info block: the list must be non-empty and a non-empty first
        // map must hold a non-null "name".
        if (data.get(0).size() > 0) {
            mTvHeader.setText(data.get(0).get("name").toString());
            JSONArray item_list = (JSONArray) data.get(0).get("item_list");
            JSONArray latest_list = new JSONArray();
            if (item_list != null) {
                try {
                    // An empty cover skips the load, so the image view keeps whatever it showed
                    // before. Otherwise Glide loads a 60%-size thumbnail first and center-crops
                    // the result.
                    if (!item_list.getJSONObject(0).getString("cover").equals("")) {
                        Glide.with(mContext)
                                .load(item_list.getJSONObject(0).getString("cover"))
                                .thumbnail(.6f)
                                .apply(new RequestOptions().centerCrop())
                                .into(mIvLatest);
                    }
                    // On an empty item_list, getJSONObject(0) throws before this point; the
                    // exception is caught and the list below is built from an empty array.
                    mTvLatest.setText(item_list.getJSONObject(0).getString("title"));
                    mFlLatest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SJExApi.toast(mContext, "NewsDetailActivity");
                        }
                    });
                    // The loop starts at 1 because entry 0 is already shown as the featured item;
                    // for example, five entries give four list rows.
                    for (int i = 1; i < item_list.length(); i++) {
                        latest_list.put(item_list.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a caught JSONException, so the list shows whatever entries
                // were copied before the failure.
                mAdapter = new TestAdapter(mContext, latest_list);
                mLvLatest.setAdapter(mAdapter);
                mLvLatest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SJExApi.toast(mContext, "NewsDetailActivity");
                    }
                });
            }
        }
    }
}
