/*
 * Fills a header title and a grid of entries from the first map of the supplied data, and opens
 * MainActivity for a tapped entry. The constructor sets the layout and then customViews looks up
 * the header and grid; updateViewByData fills them later and may be called again. A cell click
 * reads pid, id and cat_name from the JSON object at that position and passes them as the extras
 * "pid", "homeid" and "title".
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.InfoAdapter;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.StaticGridView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewModelInfo extends RootViewModel {
    private ViewUtils mViewUtils;

    //header----
    private TextView mTvHeader;
    private Context mContext;

    private InfoAdapter mInfoAdapter;

    private StaticGridView mGvInfo;

    public ViewModelInfo(Context context) {
        Logger.init("ViewModelInfo");
        mContext = context;
        // setView must run before customViews, because customViews finds its views through
        // getView().
        setView(mContext, R.layout.activity_home_info);
        mViewUtils = new ViewUtils(mContext);
        customViews();
    }

    @Override
    protected void customViews() {
        //*集成初始化时定制
        mGvInfo = (StaticGridView) getView().findViewById(R.id.gv_info);
        mTvHeader = (TextView) getView().findViewById(R.id.tv_header);
    }

    @Override
    public void updateViewByData(List<Map<String, Object>> data) {
        // Only the first map is read, so an empty list throws IndexOutOfBoundsException and an
        // empty map leaves the screen unchanged; a non-empty map must hold a non-null "name" or
        // toString throws.
        if (data.get(0).size() > 0) {
            mTvHeader.setText(data.get(0).get("name").toString());
            // The cast throws if "item_list" holds anything other than a JSONArray; when it is
            // absent the grid keeps its previous adapter.
            final JSONArray jsonArray = (JSONArray) data.get(0).get("item_list");
            if (jsonArray != null) {

                // Each update builds a new adapter that replaces the previous one.
                mInfoAdapter = new InfoAdapter(mContext, jsonArray);

                Log.e("infoadapter", String.valueOf(mInfoAdapter.getCount()));
                mGvInfo.setAdapter(mInfoAdapter);
                mGvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // If a key is missing, the JSONException is caught and the activity still
                        // starts with only the extras put before the failure; for example, a
                        // missing cat_name still sends pid and homeid but no title.
                        try {
                            intent.putExtra("pid",jsonArray.getJSONObject(position).getString("pid"));
                            intent.putExtra("homeid",jsonArray.getJSONObject(position).getString("id"));
                            intent.putExtra("title",jsonArray.getJSONObject(position).getString("cat_name"));
                            Logger.i("被点击的按钮对应 json对象 = " + jsonArray.getJSONObject(position).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }
}
