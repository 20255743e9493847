/*
 * Builds the hot-chat reply screen: a text box whose post button checks its length before handing
 * the text to the hosting ReplyActivity, and a grid of picture thumbnails with a plus button for
 * adding more. The plus button opens the multi-image picker, and updatePics appends the chosen
 * paths to mListPics and rebuilds the thumbnail views from them. Tapping a thumbnail opens the
 * preview screen with the whole path list, and clearPreview empties both lists. The context given
 * to the constructor must be a ReplyActivity, since the click handlers cast it.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sj33333.enterprises.nanzhuang.MultiImageSelectorActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyActivity;
import com.sj33333.enterprises.nanzhuang.ReplyPicPreviewActivity;
import com.sj33333.enterprises.nanzhuang.adapters.ReplyPicsAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewModelReply extends RootViewModel {

    private Context mContext;
    private ReplyPicsAdapter mReplyPicsAdapter;
    private EditText mEtReply;
    private GridView mGvReply;
    public ArrayList<String> mListPics=new ArrayList<>();
    private ImageView mBtAdd;
    private ViewUtils mViewUtils;
    private List<ImageView> mListIvs=new ArrayList<>();
    private ViewGroup.LayoutParams mLayoutParams;
    private int currentItem;

    public ViewModelReply(Context context){
        this.mContext=context;
        this.mViewUtils=new ViewUtils(this.mContext);
        // The layout has to be inflated by setView before customViews looks up its child views
        // through getView.
        this.setView(this.mContext, R.layout.activity_reply);
        this.customViews();
    }

    @Override
    protected void customViews() {
        TextView tvTitle = (TextView) this.getView().findViewById(R.id.tv_header_middle);
        tvTitle.setText("热聊");
        TextView tvHeaderLeft = (TextView) this.getView().findViewById(R.id.tv_header_left);
        tvHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        });

        mEtReply= (EditText) this.getView().findViewById(R.id.et_reply);

        TextView tvSubmit= (TextView) this.getView().findViewById(R.id.tv_header_right);

        tvSubmit.setVisibility(View.VISIBLE);
        tvSubmit.setText("发表");
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text and text over 140 characters each only show a toast; text of 1 to 140
                // characters goes to submitHotchat with the fixed second argument "0".
                if (mEtReply.getText().toString().isEmpty()){
                    SJExApi.toast(mContext,"请输入文字内容");
                }else if (mEtReply.getText().toString().length() > 140) {
                    SJExApi.toast(mContext, "字数已超过140字！！");
                }else{
                    ((ReplyActivity)mContext).submitHotchat(mEtReply.getText().toString(),"0");
                }
            }
        });
        //讨论区各项初始化
        mGvReply= (GridView) this.getView().findViewById(R.id.gv_reply_pic);

        //首先将一张加号图片显示出来，点击加号跳转到图片选择界面
        mBtAdd=new ImageView(mContext);
        mBtAdd.setImageResource(R.drawable.btn_add);
        mBtAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Each grid cell is a square one fifth of the screen width, e.g. 216 by 216 pixels on a
        // screen 1080 pixels wide.
        AbsListView.LayoutParams params=new AbsListView.LayoutParams((int) (ViewUtils.SCREEN_WIDTH_PIXELS*0.2), (int) (ViewUtils.SCREEN_WIDTH_PIXELS*0.2));
        mBtAdd.setLayoutParams(params);
        mBtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在选择图片的时候同时会进行一个判断，如果摆放图片的位置未超过3张图片的位置则会将图片加入GridView集合的展示，
                // 如果摆放图片的位置大于3个则不显示图片。
                Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                // 是否显示相机
                intent.putExtra("show_camera", true);
                // 最大图片选择数量
                intent.putExtra("max_select_count",3-(mGvReply.getChildCount()-1));
                // 设置选择模式
                intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                // The grid's children include the plus button, so 3-(childCount-1) counts the free
                // picture slots: two thumbnails plus the button give 3 children, so one more
                // picture may be chosen. The picker opens only while this is above zero, and its
                // result returns to ReplyActivity under request code 233.
                if (3-(mGvReply.getChildCount()-1)>0){
                    ((ReplyActivity)mContext).startActivityForResult(intent, 233);
                }
            }
        });
        // mListIvs is handed to the adapter; updatePics and clearPreview change this list and then
        // notify the adapter.
        mListIvs.add(mBtAdd);
        mReplyPicsAdapter=new ReplyPicsAdapter(mListIvs);
        mGvReply.setAdapter(mReplyPicsAdapter);

    }

    @Override
    public void updateViewByData(List<Map<String, Object>> list) {
        super.updateViewByData(list);
    }

    //根据选中的图片路径刷新预览。
    public void updatePics(List<String> stringList){
        // New paths are appended, so the loop below rebuilds a thumbnail for every path chosen so
        // far.
        mListPics.addAll(stringList);
        /**
         * 1.先将原有的ListIv清除
         * 2.通过List<String>将显示的图片遍历，然后制作ImageView，同时用Glide将其显示出来
         * 3.遍历完成后将加号图片放出来，然后notify
         * */
        mListIvs.clear();
        for (currentItem=0;currentItem<mListPics.size();currentItem++){
            // The loop index is a field and equals mListPics.size() once the loop ends, so the
            // final copy ties each listener to its own index.
            final int position=currentItem;
            ImageView iv=new ImageView(mContext);
            iv.setLayoutParams(new AbsListView.LayoutParams((int) (ViewUtils.SCREEN_WIDTH_PIXELS*0.2), (int) (ViewUtils.SCREEN_WIDTH_PIXELS*0.2)));
            Glide.with(mContext)
                    .load(new File(mListPics.get(currentItem)))
                    .apply(new RequestOptions().placeholder(R.drawable.default_error))
                    .into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到图片预览界面。
                    Intent intent=new Intent(mContext, ReplyPicPreviewActivity.class);
                    // The preview screen gets every path plus the tapped index, and its result
                    // returns to ReplyActivity under request code 666.
                    intent.putStringArrayListExtra("showlist",mListPics);
                    intent.putExtra("currentitem",position);
                    ((ReplyActivity) mContext).startActivityForResult(intent,666);

                }
            });
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mListIvs.add(iv);
        }
        //将所有的多余的添加图片清空。
        if (mListIvs.size()>0){
            for (int i=0;i<mListIvs.size();i++){
                if (mListIvs.get(i)==mBtAdd){
                    mListIvs.remove(i);
                }
            }
        }
        // The plus button is added only while fewer than three pictures are shown: two thumbnails
        // get a third cell for adding, while three thumbnails fill the grid without it.
        if (mListIvs.size()<3&& !mListIvs.contains(mBtAdd)){
            mListIvs.add(mBtAdd);
        }else if (mListIvs.size()==3&&mListIvs.contains(mBtAdd)){
            mListIvs.remove(mBtAdd);
        }

        mReplyPicsAdapter.notifyDataSetInvalidated();
    }

    //清除预览。
    public void clearPreview(){
        /**
         *
         * 1.清除对应的ImageView的集合
         * 2.清除相对应的List<String>
         *
         * */
        mListIvs.clear();
        // Clearing mListIvs also drops the plus button, so the grid stays empty until updatePics
        // adds it back.
        mListPics.clear();
        mReplyPicsAdapter.notifyDataSetInvalidated();
    }
}
