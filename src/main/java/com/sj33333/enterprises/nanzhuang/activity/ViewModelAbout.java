/*
 * Builds the about screen by inflating activity_about in the constructor, then filling in the
 * installed version name, the header title and a banner sized to the screen. It wires three rows:
 * two open WebActivity with a fixed help address passed as the "url" extra, and one asks the
 * hosting AboutActivity to check for updates. popUpdate shows a dialog with a description and
 * download address supplied by its caller. The Context given to the constructor must be an
 * AboutActivity, because the back button and the update row cast it to that type.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.viewmodels.RootViewModel;

import java.util.List;
import java.util.Map;

public class ViewModelAbout extends RootViewModel {

    private Context mContext;
    private LinearLayout mLlHelp;
    private LinearLayout mLlProblem;
    private LinearLayout mLlUpdate;
    private ImageView mIvAbout;
    private ViewUtils mViewUtils;

    /**
     * setView has to run before customViews, because every widget lookup in customViews goes
     * through getView().
     */
    public ViewModelAbout(Context context) {
        mContext = context;
        mViewUtils = new ViewUtils(mContext);
        setView(mContext, R.layout.activity_about);
        customViews();
    }

    @Override
    protected void customViews() {
        //获取版本号名称
        TextView mCyWhatversion = (TextView) getView().findViewById(R.id.what_version);
        // If reading the package info fails, the error is logged and the version label keeps its
        // layout text, so the screen still opens.
        try {
            mCyWhatversion.setText(String.valueOf(DeviceUtils.readAPPInfo(mContext).versionName));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(getClass().getSimpleName(), "介绍里面，显示版本号出错");
        }
        //关于APP上面的后退按钮
        TextView mCyHeaderLeft = (TextView) getView().findViewById(R.id.tv_header_left);
        mCyHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AboutActivity) mContext).finish();
            }
        });
        //关于APP上面的标题栏
        TextView mCyHeaderMiddle = (TextView) getView().findViewById(R.id.tv_header_middle);
        mCyHeaderMiddle.setText("关于APP");
        mIvAbout = (ImageView) getView().findViewById(R.id.iv_about);
        ViewGroup.LayoutParams layoutParams = mIvAbout.getLayoutParams();
        // The banner height is 17% of the screen height in pixels, truncated. On a 1920-pixel
        // screen that is 326.4, stored as 326. The width stays as the layout set it.
        layoutParams.height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.17);
        mIvAbout.setLayoutParams(layoutParams);

        //使用帮助
        mLlHelp = (LinearLayout) getView().findViewById(R.id.ll_about_help);
        mLlHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // This extra, sent under the key "url", is the only thing that chooses the page
                // shown.
                intent.putExtra("url","https://helpdesk.example/forum/view/46679/");
                mContext.startActivity(intent);
            }
        });
        //常见问题
        mLlProblem = (LinearLayout) getView().findViewById(R.id.ll_about_problem);
        mLlProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url","https://helpdesk.example/request/guest/");
                mContext.startActivity(intent);
            }
        });
        //检查更新
        mLlUpdate = (LinearLayout) getView().findViewById(R.id.ll_about_update);
        mLlUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((AboutActivity) mContext).checkUpdate();
            }
        });
    }

    /**
     * Nothing on this screen is driven by data, since customViews fills everything, so this
     * override is empty.
     */
    @Override
    public void updateViewByData(List<Map<String, Object>> data) {
    }

    /**
     * Shows a prompt holding the given description. The positive button passes url to whatever app
     * handles ACTION_VIEW for it, and the negative button only dismisses the dialog. Uri.parse
     * does not validate url.
     */
    public void popUpdate(String description, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新提示");
        builder.setMessage(description);
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
