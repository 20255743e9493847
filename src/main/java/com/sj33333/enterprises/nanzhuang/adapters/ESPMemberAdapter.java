/*
 * Lists member records from a JSONArray in one of two modes chosen by status. When status is 1,
 * each row shows phone, an admin badge and nickname, and the two menu views are wired by role. An
 * admin gets edit and delete on every row, while other users get edit and a second action only on
 * their own row, found by comparing the row id with the id in the stored login info. Any other
 * status shows pending invitations with accept and delete actions. These actions call
 * ESPMemberActivity, which the context must be, or open a MemberEditDialog.
 */
package com.sj33333.enterprises.nanzhuang.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPMemberActivity;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.MemberEditDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESPMemberAdapter extends BaseAdapter {
    private Context context;
    private JSONArray array;
    /**
     * Selects the mode in getView: 1 binds member rows, and any other value binds invitation rows.
     */
    private int status;
    /**
     * When true, every member row gets edit and delete. When false, the logged-in user's id
     * decides which row gets actions.
     */
    private boolean isAdmin = false;

    public ESPMemberAdapter(Context context, JSONArray array, int status, boolean isAdmin) {
        this.context = context;
        this.array = array;
        this.status = status;
        this.isAdmin = isAdmin;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // A missing entry or one that is not an object is logged, and an empty string is returned
        // instead of a JSONObject.
        try {
            return array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_espmember, parent, false);
            holder.textViewPhone = (TextView) convertView.findViewById(R.id.tv_espmember_phone);
            holder.textViewAdmin = (TextView) convertView.findViewById(R.id.tv_espmember_admin);
            holder.textViewCard = (TextView) convertView.findViewById(R.id.tv_espmember_cardname);
            holder.textViewMenu1 = (TextView) convertView.findViewById(R.id.tv_espmember_menu1);
            holder.textViewMenu2 = (TextView) convertView.findViewById(R.id.tv_espmember_menu2);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // Declared final so the click listeners below can still read the row's id and nickname
            // when tapped, after getView has returned.
            final JSONObject object = array.getJSONObject(position);
            if (status == 1) {
                holder.textViewPhone.setText(object.getString("phone"));
                // Only the exact string "1" shows the badge. INVISIBLE keeps its space, so the row
                // layout stays the same either way.
                if (object.getString("is_admin").equals("1")) {
                    holder.textViewAdmin.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewAdmin.setVisibility(View.INVISIBLE);
                }
                holder.textViewCard.setText(object.getString("nickname"));
                // Every branch below sets the visibility of both menu views, since a recycled row
                // may still carry another member's state.
                if (isAdmin) {
                    holder.textViewMenu1.setText("编辑");
                    //编辑事件
                    holder.textViewMenu1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The dialog receives the member id and current nickname. A
                                // JSONException raised here is only logged.
                                new MemberEditDialog(context, R.style.customdialog, object.getString("id"), object.getString("nickname")).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    holder.textViewMenu1.setVisibility(View.VISIBLE);
                    holder.textViewMenu2.setText("删除");
                    //删除事件
                    holder.textViewMenu2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removal goes through the activity and passes the row's id.
                            try {
                                ((ESPMemberActivity) context).adminDeleteMember(object.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    holder.textViewMenu2.setVisibility(View.VISIBLE);
                } else {
                    // Parses the saved login info as JSON on every non-admin bind. A missing or
                    // malformed value throws JSONException, which is caught below and leaves the
                    // row partly bound.
                    JSONObject jsonObject = new JSONObject(SJExApi.getSP(context, "loginInfo"));
                    String currentUser = jsonObject.getString("id");
                    // Only the current user's own row gets actions. For example, login id 7 shows
                    // them on the row whose id is 7 and hides them on every other row.
                    if (object.getString("id").equals(currentUser)) {
                        holder.textViewMenu1.setText("编辑");
                        //编辑事件
                        holder.textViewMenu1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    new MemberEditDialog(context, R.style.customdialog, object.getString("id"), object.getString("nickname")).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holder.textViewMenu1.setVisibility(View.VISIBLE);
                        // For the user's own row the second action uses a different label but
                        // still calls adminDeleteMember with their id.
                        holder.textViewMenu2.setText("退出");
                        //删除事件
                        holder.textViewMenu2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ((ESPMemberActivity) context).adminDeleteMember(object.getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        holder.textViewMenu2.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps these rows the same width as rows that
                        // have actions.
                        holder.textViewMenu1.setVisibility(View.INVISIBLE);
                        holder.textViewMenu2.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                // Invitation rows reuse the phone view for the name and the nickname view for a
                // fixed message.
                holder.textViewPhone.setText(object.getString("name"));
                holder.textViewCard.setText("向你发出加入邀请");
                holder.textViewMenu1.setText("同意");
                holder.textViewMenu1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accept and delete pass the invitation's id to the activity's
                        // notCheckedAccept and notCheckedDelete.
                        try {
                            ((ESPMemberActivity) context).notCheckedAccept(object.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.textViewMenu1.setVisibility(View.VISIBLE);
                holder.textViewMenu2.setText("删除");
                holder.textViewMenu2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((ESPMemberActivity) context).notCheckedDelete(object.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.textViewMenu2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A missing key stops binding midway, so the views not yet set keep whatever they held
            // before.
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Caches the row's five TextViews and is stored as the view tag for recycling.
     */
    public class Holder {
        public TextView textViewPhone, textViewCard, textViewAdmin, textViewMenu1, textViewMenu2;
    }
}
