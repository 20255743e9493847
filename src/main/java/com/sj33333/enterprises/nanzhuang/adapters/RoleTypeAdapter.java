/*
 * Shows one checkbox per role map, labeled with its "name", and tracks which rows are checked.
 * Checked rows are stored in a JSONObject keyed by row position, with the row's "id" as the value.
 * getRoleID turns the stored ids into a JSON array string.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sj33333.enterprises.nanzhuang.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mData;
    /**
     * Maps a position string to an id string, and an entry exists exactly while its row is
     * checked.
     */
    private JSONObject jsonObject = new JSONObject();

    public RoleTypeAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        mData = data;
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
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView==null){
            holder=new Holder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_roletype,parent,false);
            holder.cbRoleType=(CheckBox)convertView.findViewById(R.id.cb_roletype);
            convertView.setTag(holder);
        }else{
            holder=(Holder) convertView.getTag();
        }
        holder.cbRoleType.setText(mData.get(position).get("name").toString());
        // The listener is replaced before setChecked runs, so the state change fires the handler
        // for this position. In the other order a recycled row's old handler would write the new
        // state under its previous position.
        holder.cbRoleType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    try {
                        // Checking row 2 whose id is 9 stores key "2" with value "9", and checking
                        // it again only overwrites the same entry.
                        jsonObject.put(String.valueOf(position), mData.get(position)
                            .get("id").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    jsonObject.remove(String.valueOf(position));
                }
            }
        });
        // A recycled row shows this position's stored state, not the one it showed before.
        holder.cbRoleType.setChecked(jsonObject.has(String.valueOf(position)));

        return convertView;
    }

    /**
     * Returns "[]" when nothing is checked. With rows 0 and 2 checked, holding ids 7 and 9, the
     * array holds "7" and "9".
     */
    public String getRoleID(){
        JSONArray jsonArray=new JSONArray();
        Iterator<String> keys=jsonObject.keys();
        while(keys.hasNext()){
            String key=keys.next();
            try {
                jsonArray.put(jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("role",jsonArray.toString());

        return jsonArray.toString();
    }
    public class Holder{
        public CheckBox cbRoleType;
    }
}
