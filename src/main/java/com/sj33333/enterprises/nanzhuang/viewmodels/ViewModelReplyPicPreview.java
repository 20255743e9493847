/*
 * Shows a swipeable preview of the picture paths in the launching intent's "showlist" extra,
 * starting at the "currentitem" index, with an "n/total" counter and, when a "titlelist" extra is
 * sent, a title for each page. The page listener keeps mCurrentItem, the counter and the title in
 * step with the visible page. When no "simple" extra is sent, a delete button asks for
 * confirmation, removes the current path from mListPreview and rebuilds the pager from the first
 * picture. Once no pictures remain, it closes the screen. The context must be a
 * ReplyPicPreviewActivity, since the code casts it.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyPicPreviewActivity;
import com.sj33333.enterprises.nanzhuang.adapters.PicPreviewAdapter;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.ModViewPager;
import com.sj33333.enterprises.nanzhuang.widgets.Dialog;

import java.util.ArrayList;
import java.util.List;

//该类为热聊界面图片预览。
public class ViewModelReplyPicPreview extends RootViewModel{

    private Context mContext;
    public ArrayList<String> mListPreview;
    private ImageView mIvBack;
    private Button mBtDel;
    private TextView mTvNum;
    private List<View> mViews=new ArrayList<>();
    private ModViewPager mViewPager;
    private PicPreviewAdapter mPicPreviewAdapter;
    /**
     * Index of the visible page; the delete handler removes this index, so it has to follow every
     * page change.
     */
    private int mCurrentItem=0;
    public ArrayList<String> mListTitles;
    private TextView mTvTitle;

    public ViewModelReplyPicPreview(Context mContext) {
        this.mContext = mContext;
        this.setView(mContext,R.layout.activity_reply_pic_preview);
        this.customViews();
    }

    @Override
    protected void customViews() {
        if (((ReplyPicPreviewActivity)mContext).getIntent()!=null){
            // "showlist" must be sent, since its size feeds the counter; "titlelist" is optional
            // and, when sent, is read at the same positions as the pictures.
            mListPreview=((ReplyPicPreviewActivity)mContext).getIntent().getStringArrayListExtra("showlist");
            mListTitles=((ReplyPicPreviewActivity)mContext).getIntent().getStringArrayListExtra("titlelist");
            mCurrentItem=((ReplyPicPreviewActivity)mContext).getIntent().getIntExtra("currentitem",0);
        }

        mTvNum= (TextView)getView().findViewById(R.id.tv_preview);
        mTvTitle= (TextView) getView().findViewById(R.id.tv_preview_title);
        if (mListTitles!=null){
            mTvTitle.setVisibility(View.VISIBLE);
            if (mListTitles.get(mCurrentItem)!=null){
                mTvTitle.setText(mListTitles.get(mCurrentItem));
            }
        }
        mViewPager= (ModViewPager) getView().findViewById(R.id.vp_reply_preview);

        // Whether a "simple" extra is present, not its value, picks the adapter's boolean flag
        // and, further down, whether the delete button is shown.
        if (((ReplyPicPreviewActivity)mContext).getIntent().getStringExtra("simple")==null){
            mPicPreviewAdapter=new PicPreviewAdapter(mContext,mListPreview,false);
        }else{
            mPicPreviewAdapter=new PicPreviewAdapter(mContext,mListPreview,true);
        }
        mViewPager.setAdapter(mPicPreviewAdapter);
        mViewPager.setCurrentItem(mCurrentItem);
        // Evaluation runs left to right, so mCurrentItem+1 is added as numbers before the text is
        // joined, e.g. index 0 of three pictures shows "1/3".
        mTvNum.setText(mCurrentItem+1+"/"+mListPreview.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItem=position;
                mTvNum.setText(mCurrentItem+1+"/"+mListPreview.size());
                if (mListTitles!=null){
                    if (mListTitles.get(position)!=null){
                        mTvTitle.setText(mListTitles.get(position));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //返回按钮直接finish()掉当前activity
        mIvBack= (ImageView) getView().findViewById(R.id.bt_preview_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ReplyPicPreviewActivity)mContext).finish();
            }
        });
        mBtDel= (Button) getView().findViewById(R.id.bt_preview_del);
        if (((ReplyPicPreviewActivity)mContext).getIntent().getStringExtra("simple")==null){
            mBtDel.setVisibility(View.VISIBLE);
            //底部删除按钮：删除当前图片并重新设置适配器。
            mBtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 弹出一个Dialog让用户选择
                    final Dialog customSimpleDialog = new Dialog(mContext, "确认", "是否真的删除？");
                    customSimpleDialog.addCancelButton(mContext.getString(R.string.app_dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customSimpleDialog.dismiss();
                        }
                    });

                    customSimpleDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index removed is the one onPageSelected last reported, and the
                            // pager gets a new adapter instead of a notify call; deleting one of
                            // three pictures returns to the first page with the counter at "1/2".
                            mListPreview.remove(mCurrentItem);
                            PicPreviewAdapter adapter=new PicPreviewAdapter(mContext,mListPreview,false);
                            mViewPager.setAdapter(adapter);
                            // 重新设置适配器后回到第一张
                            mCurrentItem=0;
                            mTvNum.setText(1+"/"+mListPreview.size());
                            customSimpleDialog.dismiss();
                            //如果用户删除至当前界面没有任何图片，则直接关闭当前的Activity,返回照片选择。
                            if (mListPreview.size()==0){
                                ((ReplyPicPreviewActivity)mContext).finish();
                            }
                        }
                    });

                    customSimpleDialog.show();
                }
            });
        }
    }
}
