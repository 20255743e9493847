/*
 * Settings screen with three tappable entries: about opens AboutActivity, change area opens
 * SwitchAreaActivity, and back finishes. Each entry is routed through this activity's onClick, and
 * the visit is reported to Umeng page statistics between onResume and onPause.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.sj33333.enterprises.nanzhuang.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SettingActivity extends BaseActivity {

	private ImageView back;
	private CardView about,change;

	@Override
	protected void initListener() {
		about.setOnClickListener(this);
		change.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// Reports an app start to the Umeng push agent each time this screen initialises its data.
		PushAgent.getInstance(context).onAppStart();

	}

	@Override
	protected void initView() {
		about = find(R.id.btn_about);
		change = find(R.id.btn_change_area);
		back = find(R.id.btn_back);
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 页面统计
		 */
		MobclickAgent.onPageStart("SettingActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		/**
		 * 页面统计
		 */
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about:
			Intent intentSet = new Intent(context, AboutActivity.class);
			startActivity(intentSet);
			break;
			case R.id.btn_change_area:
				Intent intentswich = new Intent(context, SwitchAreaActivity.class);
				startActivity(intentswich);
				break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public int getLayoutResID() {
		return R.layout.activity_setting;
	}
}
