/*
 * Shows the message-reminder settings screen. Its header back button finishes the hosting
 * Activity, and the header title is set to 消息提醒. The remaining setup and data binding are left to
 * the RootViewModel implementations of customViews and updateViewByData. The context must be an
 * Activity for the back-button cast to succeed.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;

import java.util.List;
import java.util.Map;

public class ViewModelMessageSettings extends RootViewModel{

    /**
     * context
     */
    private Context mContext;

    public ViewModelMessageSettings(Context context) {
        mContext = context;
        setView(mContext, R.layout.activity_settings_message);
        customViews();
    }

    @Override
    protected void customViews() {
        /*
         *header
         */
        getView().findViewById(R.id.tv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
        ((TextView) getView().findViewById(R.id.tv_header_middle)).setText("消息提醒");
        // The base customViews runs after the header has been wired.
        super.customViews();

    }

    @Override
    public void updateViewByData(List<Map<String, Object>> data) {
        // The data is handed to the base implementation unchanged.
        super.updateViewByData(data);
    }
}
