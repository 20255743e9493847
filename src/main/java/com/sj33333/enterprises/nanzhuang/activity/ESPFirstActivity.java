/*
 * Shows a fullscreen pager of four guide images. Tapping the last image opens MainActivity21 and
 * closes this screen. initView finds the pager and initData builds one ImageView per image for
 * TipsAdapter.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.adapters.TipsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ESPFirstActivity extends BaseActivity{

    private int[] imgList = new int[]{R.mipmap.esp_first_1, R.mipmap.esp_first_2,
            R.mipmap.esp_first_3, R.mipmap.esp_first_4};
    private TipsAdapter adapter;
    private ViewPager mVp;

    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        List<View> views = new ArrayList<>();
        // Each page shows its drawable as the view's background. Only the last page gets a click
        // listener, so earlier pages can only be swiped.
        for(int i =0;i<imgList.length;i++){
            ImageView view = new ImageView(context);
            view.setBackgroundResource(imgList[i]);
            if(i == imgList.length-1){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ESPFirstActivity.this,MainActivity21.class));
                        // Finishing here means pressing back on the main screen does not return to
                        // the guide.
                        finish();
                    }
                });
            }
            views.add(view);
        }

        adapter = new TipsAdapter(views);
        mVp.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        mVp = find(R.id.vp_espfirst);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_espfirst;
    }
}
