/*
 * Lists towns for an AdapterView, one text row per map, showing its "area_name" value. Rows are
 * reused through a holder stored in the view tag, so each view is inflated and searched only once.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class SelectTownAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, and getCount and getView read it live.
     */
    private List<Map<String, Object>> mData;
    private ViewUtils mViewUtils;

    public SelectTownAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        mData = data;
        mViewUtils = new ViewUtils(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public class Holder {
        public TextView tvTown;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView==null){
            holder=new Holder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_town,parent,false);
            holder.tvTown=(TextView)convertView.findViewById(R.id.tv_town);
            convertView.setTag(holder);
        }else{
            holder=(Holder) convertView.getTag();
        }
        // Each map needs a non-null "area_name", because toString is called on it directly.
        holder.tvTown.setText(mData.get(position).get("area_name").toString());
        return convertView;
    }
}
