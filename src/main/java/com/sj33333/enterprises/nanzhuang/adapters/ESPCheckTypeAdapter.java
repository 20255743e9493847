/*
 * Lists the values of a JSONObject as text rows, in the order its keys were iterated when the
 * adapter was built. getItem returns the key at a position, and getView shows that key's value.
 * getItemText instead uses the decimal index itself as the key.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ESPCheckTypeAdapter extends BaseAdapter {
  private List<String> keys;
  private JSONObject jsonObject;

  private Context context;

  public ESPCheckTypeAdapter(Context context, JSONObject jsonObject) {
    keys = new ArrayList<>();

    this.context = context;
    this.jsonObject = jsonObject;
    // The keys are captured once here, and that capture fixes the row order.
    Iterator<String> iterator = this.jsonObject.keys();
    while (iterator.hasNext()) {
      keys.add(iterator.next());
    }
  }

  @Override
  public int getCount() {
    return jsonObject.length();
  }

  @Override
  public Object getItem(int i) {
    return keys.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  /**
   * The index is used as the key, so i = 3 reads key "3". A missing key is logged and "" is
   * returned.
   */
  public String getItemText(int i) {
    try {
      return jsonObject.getString(String.valueOf(i));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    Holder holder = null;
    if (view == null) {
      holder = new Holder();
      view = LayoutInflater.from(context).inflate(R.layout.adapter_item_espchecktype, viewGroup, false);
      holder.textView = (TextView) view.findViewById(R.id.tv_adapter_item_espchecktype);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }
    try {
      // A missing value is logged, and the row keeps its previous text.
      holder.textView.setText(jsonObject.getString(keys.get(position)));
    } catch (JSONException e) {
      e.printStackTrace();
    }


    return view;
  }

  public class Holder {
    public TextView textView;
  }
}
