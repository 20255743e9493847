/*
 * Drives the home screen. Each worker thread calls the server through Model, stores the returned
 * rows in one of the activity's result lists, and posts a message code to homeHandler, which
 * updates ViewModelHome on the activity's thread. Codes 2, 3 and 4 carry the section data, the
 * latest pushed item and the background picture. Codes -2 and -4 answer the profile request sent
 * on each resume while checkLogin() is true, and -5 shows an update prompt. Because the lists are
 * written on worker threads and read in the handler, a list has to be assigned before its code is
 * sent. On start, the push registration id is also reported to the push host.
 */
package com.sj33333.enterprises.nanzhuang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.models.GlobalValues;
import com.sj33333.enterprises.nanzhuang.models.Model;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;
import com.sj33333.enterprises.nanzhuang.utils.OpenUDID_manager;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.viewmodels.ViewModelHome;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeActivity extends RootActivity {
	/**
	 * Tag passed to Logger.init in getContentView.
	 */
	String TAG = getClass().getSimpleName();
	/**
	 * The worker thread replaces each list as a whole, and the handler reads whichever list is
	 * current when its code arrives.
	 */
	private List<Map<String, Object>> mHomeResult = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mLoginResult = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mPicResult = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mLastnewsResult = new ArrayList<Map<String, Object>>();

	/**
	 * checkUpdate fills these before it posts -5, so popUpdate sees the assigned values.
	 */
	private String updateMessage = "";
	private String updateUrl = "";

	public Handler handler = new Handler();

	private ViewModelHome mViewModelHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OpenUDID_manager.sync(this);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// The push login request only runs when a registration id is already present; otherwise
		// nothing is sent to the push host on this start.
		if (mPushAgent.getRegistrationId() != null) {
			new Thread(new PushLoginThread()).start();
		}
		Session.setInitFinished(true);
	}

	@Override
	protected View getContentView() {

		Logger.init(TAG);

		// The view model has to exist before the fetches start, because every message they post
		// calls into it.
		mViewModelHome = new ViewModelHome(this);

		// The three fetches run on separate threads, so their codes can arrive in any order.
		getHomeData(2);  //首页数据获取
		getHomeData(3); //消息推送最新动态内容获取
		getHomeData(4);  //首页背景图片获取

		checkUpdate(); //检查更新
		return mViewModelHome.getView();
	}

	@Override
	protected void progressData() {
		super.progressData();
	}

	@Override
	protected void displayData() {
		super.displayData();
	}

	@Override
	protected void onResume() {

		// The profile is fetched again on every resume while logged in, so returning from the
		// login screen refreshes the user panel through code -2 or -4.
		if (checkLogin()) {
			getHomeData(0);
		}

		super.onResume();

		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * Created without an explicit looper, so it binds to the thread that builds the activity, and
	 * messages from worker threads are handled there.
	 */
	Handler homeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// checkUpdate posts -5 only after it sets updateMessage and updateUrl.
			case -5:
				mViewModelHome.popUpdate(updateMessage, updateUrl);
				break;
			case -4:
				Toast.makeText(HomeActivity.this, "登录失败，请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(HomeActivity.this, "您还没有登录！",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
				break;
			case -2:
				// Only a non-empty profile list updates the view and sets mIsLogin; an empty list
				// leaves the login flag unchanged.
				if (mLoginResult.size() > 0) {
					mViewModelHome.updateViewByData(mLoginResult);
					mViewModelHome.mIsLogin=true;
				}
				break;
			case -1:
				Toast.makeText(HomeActivity.this, "首页数据获取错误，请重新连接网络",
						Toast.LENGTH_SHORT).show();
				break;
			// The retry only happens while the sections are unbuilt; once code 2 sets
			// mIsHomeLoaded, later code 0 messages do nothing.
			case 0:
				if (!mViewModelHome.mIsHomeLoaded) {
					try {
						Thread.sleep(3 * 1000);   //隔3s后加载
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					getHomeData(2);
				}
				break;
			case 1:
				mNetResult.size();
				getHomeData(2);
				break;
			case 2: // 首页
				mViewModelHome.buildHome(mHomeResult);
				mViewModelHome.mIsHomeLoaded = true;
				break;
			case 3: // 最新动态
				// Skips the item when the list is missing, is empty, or has no id in its first
				// row. A non-numeric id throws NumberFormatException, which is swallowed, so
				// nothing is shown.
				if (mLastnewsResult != null && mLastnewsResult.size() > 0
						&& mLastnewsResult.get(0).get("id") != null) {
					try {
						int id = Integer.parseInt(mLastnewsResult.get(0)
								.get("id").toString());// 最新动态id
						int old_id = mSharedPreferences.getInt("latestNewsId",
								0);

						mViewModelHome.showLatest(mLastnewsResult.get(0));
					} catch (NumberFormatException e) {
					}
				}
				break;
			case 4:
				// For a non-empty result, the first row's savename and image go to
				// downloadBackground. An empty result clears the current background.
				if (mPicResult.size() > 0) {
					mViewModelHome.downloadBackground(mPicResult.get(0).get("savename")
							.toString(), mPicResult.get(0).get("image").toString());
				} else {
					mViewModelHome.clearHomeBackground();
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first lets the view model close an open panel; the default back handling only runs
		// when it reports that nothing was closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mViewModelHome.backClosePanel()){				
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * pos picks the request: 2 gets the sections, 3 the latest pushed item, 4 the background image
	 * and 0 the member profile; any other value sends nothing. Each call starts its own thread and
	 * reads curToken from the config preferences, or an empty token when none is stored.
	 */
	private void getHomeData(final int pos) {
		new Thread(new Runnable() {
			public void run() {
				Model model = new Model(HomeActivity.this, false);

				SharedPreferences sharedPreferences = getSharedPreferences(
						"config", Context.MODE_PRIVATE);
				final String token = sharedPreferences.getString("curToken", "");//登录的token

				switch (pos) {
				case 2:  //首页数据
					model.select(new PostData().add("m", "Section").add(
							"a", "index"));
					// Sections are stored before the status is checked, so a failed call still
					// replaces mHomeResult with whatever getList returns before -1 is posted.
					mHomeResult = model.getList();
					if (model.getStatus() == 1) {
						homeHandler.sendEmptyMessage(2);
					} else {
						homeHandler.sendEmptyMessage(-1);
					}
					break;
				case 3:   //最新动态
					model.select(new PostData().add("m", "Push").add("a",
							"loudspeaker").add("token", token));
					// The latest item and background requests only store rows and post a code on
					// status 1; on failure the old list stays and no message is sent.
					if (model.getStatus() == 1) {
						mLastnewsResult = model.getList();
						Logger.i("getContentView()->getHomeData()->从数据库获取数据 m = Push, a = loudspeaker"
								+ " 返回："
								+ String.valueOf(mLastnewsResult));
						homeHandler.sendEmptyMessage(3);
					}
					break;
				case 4:   //获取首页图片
					PostData postData = new PostData().add("m", "Pictures")
							.add("a", "getHomeBg").add("os_type", "android");
					postData.add("width",
							String.valueOf(ViewUtils.SCREEN_WIDTH_PIXELS));
					postData.add("height",
							String.valueOf(ViewUtils.SCREEN_HEIGHT_PIXELS));

					model.select(postData);
					if (model.getStatus() == 1) {
						mPicResult = model.getList();
						Logger.i("getContentView()->getHomeData()->从数据库获取数据 "
								+ "m = Pictures, a = getHomeBg, os_type = android ,"
								+ "width = " + String.valueOf(ViewUtils.SCREEN_WIDTH_PIXELS)
								+ " , height = " + String.valueOf(ViewUtils.SCREEN_HEIGHT_PIXELS)
								+ " 返回："
								+ String.valueOf(mPicResult));
						homeHandler.sendEmptyMessage(4);
					}
					break;
				case 0: //获取登录后的个人信息
					model.select(new PostData().add("m", "Member").add("a",
							"getProfile").add("token", token));
					// As with the sections, the profile list is replaced before the status decides
					// between -2 and -4.
					mLoginResult = model.getList();
					Logger.i("getContentView()->getHomeData()->从数据库获取数据 "
							+ "m = Member, a = getProfile"
							+ " 返回："
							+ String.valueOf(mLoginResult));
					if (model.getStatus() == 1) {
						homeHandler.sendEmptyMessage(-2);
					} else {
						homeHandler.sendEmptyMessage(-4);
					}
					break;
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every returning activity clears the latest item and reloads both the sections and the
		// latest item, whatever the request code.
		mViewModelHome.clearLatest();
		getHomeData(2);
		getHomeData(3);

		if (data != null) {
			boolean areaChanged = data.getBooleanExtra("isAreaChanged", false);
			// The background is fetched again only when the returned intent sets isAreaChanged to
			// true.
			if (areaChanged) {
				Log.e("area", "changed!");
				getHomeData(4);
			}
		}

		// A result code of -233 from the finished activity clears the head in the view model.
		if (resultCode == -233) {
			mViewModelHome.clearHead();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The view model's bitmaps are recycled, and then pending handler messages are dropped, so
		// no queued code is handled after teardown starts.
		if (mViewModelHome.mBlurBitmap != null) {
			mViewModelHome.mBlurBitmap.recycle();
		}
		if (mViewModelHome.mBlurImage != null) {
			mViewModelHome.mBlurImage.recycle();
		}
		homeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Reports this device and its push registration id to the push host. If looking up the window
	 * service throws, the screen size falls back to 0 by 0, and a failing request is only printed.
	 */
	class PushLoginThread implements Runnable {

		@Override
		public void run() {
			String token = PushAgent.getInstance(HomeActivity.this)
					.getRegistrationId();
			Model model = new Model(HomeActivity.this, true);
			model.setAccessURL(GlobalValues.pushHost);
			PostData data = new PostData();
			int width = 0;
			int height = 0;
			try {
				WindowManager wm = (WindowManager) HomeActivity.this
						.getSystemService(Context.WINDOW_SERVICE);
				width = wm.getDefaultDisplay().getWidth();
				height = wm.getDefaultDisplay().getHeight();
			} catch (Exception e) {
				e.printStackTrace();
			}
			data.add("m", "Public").add("a", "pushLogin")
					.add("appkey", "YOUR_APP_KEY")
					.add("device_id", DeviceUtils.readUUID(HomeActivity.this))
					.add("devicetoken", token)
					.add("device_name", Build.MANUFACTURER)
					.add("device_model", Build.MODEL)
					.add("os_version", Build.VERSION.RELEASE)
					.add("language", Locale.getDefault().getLanguage())
					.add("app_version", DeviceUtils.getVersionName(HomeActivity.this))
					.add("app_vercode", "" + DeviceUtils.getVersionCode(HomeActivity.this))
					.add("screen_width", "" + width)
					.add("screen_height", "" + height)
					.add("networktype", DeviceUtils.getNetworkType(HomeActivity.this));
			try {
				model.select(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Asks the push host whether a newer build exists for the current version code. When status is
	 * "1", info and downurls are stored and -5 opens the prompt.
	 */
	private void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Model model = new Model(HomeActivity.this, true);
				model.setAccessURL(GlobalValues.pushHost);
				model.select(new PostData()
						.add("m", "Public")
						.add("a", "checkUpdate")
						.add("appkey", "YOUR_APP_KEY")
						.add("versionCode",
								DeviceUtils.getVersionCode(HomeActivity.this) + ""));
				if (model.get("status").toString().equals("1")) {
					updateMessage = model.get("info").toString();
					updateUrl = model.get("downurls").toString();
					homeHandler.sendEmptyMessage(-5);
				}
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 服务统计
	 * 
	 * @param key
	 *            服务类型
	 */
	public void sendStatistics(final String key) {
		// The statistics request runs on its own thread, and its reply is never read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new Model(HomeActivity.this, true)
						.select(new PostData()
								.add("m", "PublicServiceStatistics")
								.add("public_service_kind", key));
			}
		}).start();
	}
}
