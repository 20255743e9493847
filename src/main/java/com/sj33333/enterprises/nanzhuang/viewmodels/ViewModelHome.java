/*
 * Builds and drives the home screen: it loads the home layout, gives the header, empty spacer and
 * side menu sizes that are fractions of the screen, and wires menu rows to activities. A scroll
 * view slides a panel over a background image, fading in a blurred copy as it rises and snapping
 * it open or shut. The flag mIsPanelOpen is shared by the up button, the scroll snapping and
 * backClosePanel. downloadBackground stores the background's path in preferences before
 * setHomeBackground reads it back. buildHome fills the panel with section view models chosen by
 * each entry's style_id.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.HomeActivity;
import com.sj33333.enterprises.nanzhuang.LoginActivity;
import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.LoginActivityChowing;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.DownUtil;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.views.BlurImageParts.Blur;
import com.sj33333.enterprises.nanzhuang.views.CircleImageView;
import com.sj33333.enterprises.nanzhuang.views.CustomViews.ObservableScrollView;
import com.sj33333.enterprises.nanzhuang.views.DragLayout.DragLayout;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Several handlers cast mContext to HomeActivity, so the Context passed in must be a HomeActivity,
 * or those taps throw ClassCastException.
 */
public class ViewModelHome extends RootViewModel {

    private DragLayout mDragLayout; //侧滑控件
    private LinearLayout mLlMenu;//侧滑菜单（可滑动）
    private ViewGroup.LayoutParams mLayoutParams;
    private ViewUtils mViewUtils;
    private ImageView mIVUp;//上拉控件
    private CircleImageView mIVAccount;
    private CircleImageView mIVDragAccount;
    private LinearLayout mLlTip;
    private LinearLayout mLlHot;
    private LinearLayout mLlHelper;
    private LinearLayout mLlService;
    private LinearLayout mLlAbout;
    private LinearLayout mLlCollect;
    private LinearLayout mLlShare;
    private LinearLayout mLlMessageSettings;
    private LinearLayout mLlTown;
    private LinearLayout mLlHeader;
    private LinearLayout mEmptyView;
    private LinearLayout mLlSliding;
    private ObservableScrollView mHomePanelScrollView;
    private Context mContext;
    /**
     * True after the panel is scrolled to its open offset and false after it is scrolled back to
     * 0.
     */
    private boolean mIsPanelOpen = false;
    /**
     * Within this class it is only reset to false, by clearHead; while false, tapping the menu
     * avatar opens the login screen.
     */
    public boolean mIsLogin = false;
    /**
     * Holds the blurred copy shown in mIvBlur, built from mBlurImage by setHomeBackground or
     * clearHomeBackground.
     */
    public Bitmap mBlurBitmap;
    public Bitmap mBlurImage;
    private ImageView mIvBlur;
    private ImageView mIvNormal;
    /**
     * Last opacity given to the blurred image, from 0 at scroll 0 to 1 at 70% of the screen
     * height.
     */
    private float mAlpha = 0;
    LinearLayout llLatestNews;

    private Animation mAnimation;
    private DownUtil mDownUtil;
    /**
     * True only while the last touch on the panel was a finger lift, so snapping happens after
     * release and not while dragging.
     */
    private boolean mIsScrollStop = false;
    public boolean mIsHomeLoaded = false;
    /**
     * Download progress in whole percent, written by the worker thread in downloadBackground.
     */
    private int mDownCount = 0;
    private ViewModelOpen mViewModelOpen;
    private ViewModelHelper mViewModelHelper;
    public ViewModelInfo mViewModelInfo;
    public ViewModelLatest mViewModelLatest;
    /**
     * getSimpleName gives the runtime class name, and field initializers run before the
     * constructor body, so TAG is set when Logger.init reads it.
     */
    String TAG = this.getClass().getSimpleName();

    public ViewModelHome(Context context) {
        Logger.init(TAG);
        mContext = context;
        // setView must come before customViews, because every findViewById there looks inside the
        // layout it loads.
        setView(mContext, R.layout.activity_home);
        mViewUtils = new ViewUtils(mContext);
        customViews();
    }

    @Override
    protected void customViews() {

        llLatestNews = (LinearLayout) findViewById(R.id.llLatestNews);

        // One-second linear fade from transparent to opaque, played on the normal image whenever
        // its picture is replaced.
        mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new LinearInterpolator());

        mIvNormal = (ImageView) findViewById(R.id.normal_image);
        mIvBlur = (ImageView) findViewById(R.id.blurred_image);
        // The blurred image starts fully transparent, so at scroll 0 only the normal image is
        // seen.
        mIvBlur.setAlpha(0.0f);

        mLlTip = (LinearLayout) findViewById(R.id.ll_home_tip);
        // This row and the next two open MainActivity with a pid, a title and isHome set to "1";
        // they differ only in those values.
        mLlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("pid", "28");
                intent.putExtra("title", "基层党建");
                intent.putExtra("isHome", "1");
                mContext.startActivity(intent);
            }
        });
        mLlHot = (LinearLayout) getView().findViewById(R.id.ll_home_hot);
        mLlHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("pid", "29");
                intent.putExtra("title", "村务管理");
                intent.putExtra("isHome", "1");
                mContext.startActivity(intent);

            }
        });
        mLlHelper = (LinearLayout) getView().findViewById(R.id.ll_home_helper);
        mLlHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("pid", "30");
                intent.putExtra("title", "集体经济");
                intent.putExtra("isHome", "1");
                mContext.startActivity(intent);
            }
        });
        mLlService = (LinearLayout) getView().findViewById(R.id.ll_home_service);
        mLlService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLlAbout = (LinearLayout) getView().findViewById(R.id.ll_home_about);
        mLlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLlCollect = (LinearLayout) getView().findViewById(R.id.ll_home_collect);
        mLlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user opens the collection view; otherwise a toast is shown and
                // LoginActivity is started.
                if (((HomeActivity) mContext).checkLogin()) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("isCollect", true);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "您还没有登录！", Toast.LENGTH_SHORT).show();
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }

            }
        });
        mLlShare = (LinearLayout) getView().findViewById(R.id.ll_home_share);
        mLlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) mContext).setShare("一门通APP", "一门通APP下载地址\nhttp://apps.example/yimentong", new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon)), "http://apps.example/yimentong");
                ((HomeActivity) mContext).openShare();
            }
        });

        mDragLayout = (DragLayout) getView().findViewById(R.id.dl_home);
        mDragLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                // Shakes the header avatar each time the side menu finishes closing.
                mIVAccount.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
            }

            @Override
            public void onDrag(float percent) {

            }
        });

        mLlSliding = (LinearLayout) findViewById(R.id.ll_home_sliding_content);
        mHomePanelScrollView = (ObservableScrollView) findViewById(R.id.sv_home_silding);
        mLlHeader = (LinearLayout) findViewById(R.id.ll_home_header);
        // The same params field is reused for the header, the empty view and the menu;
        // setLayoutParams is needed for each new size to be applied.
        mLayoutParams = mLlHeader.getLayoutParams();
        // The header takes 25% and the empty spacer 75% of the screen height, so together they
        // fill one screen; at 2000 px these are 500 and 1500 px.
        mLayoutParams.height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.25);
        mLlHeader.setLayoutParams(mLayoutParams);

        mEmptyView = (LinearLayout) findViewById(R.id.ll_home_emptyview);
        mLayoutParams = mEmptyView.getLayoutParams();
        mLayoutParams.height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.75);
        mEmptyView.setLayoutParams(mLayoutParams);

        mIVUp = (ImageView) getView().findViewById(R.id.iv_home_up);
        mIVUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsPanelOpen is changed here, in backClosePanel and when a drag snaps the panel.
                // The open offset of 0.75 × screen height equals the empty view's height.
                if (mIsPanelOpen) {
                    mHomePanelScrollView.smoothScrollTo(0, 0);
                    mIsPanelOpen = false;
                } else {
                    // Scrolling by the spacer height, 1500 px on a 2000 px screen, brings the
                    // panel content to the top of the screen.
                    mHomePanelScrollView.smoothScrollTo(0, (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.75));
                    mIsPanelOpen = true;
                }
            }
        });


        mLlMenu = (LinearLayout) findViewById(R.id.ll_home_menu);
        mLayoutParams = mLlMenu.getLayoutParams();
        // The side menu is 60% of the screen width, for example 648 px on a 1080 px wide screen.
        mLayoutParams.width = (int) (ViewUtils.SCREEN_WIDTH_PIXELS * 0.6);
        mLlMenu.setLayoutParams(mLayoutParams);


        mIVAccount = (CircleImageView) getView().findViewById(R.id.iv_account);
        mIVAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the side menu only from the closed state; taps in any other state do
                // nothing.
                if (mDragLayout.getStatus() == DragLayout.Status.Close) {
                    mDragLayout.open(true);

                }
            }
        });
        mIVDragAccount = (CircleImageView) findViewById(R.id.iv_menu_head);
        mIVDragAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    Intent intent = new Intent(mContext, LoginActivityChowing.class);
                    ((HomeActivity) mContext).startActivityForResult(intent, 1);
                }
            }
        });

        mLlMessageSettings = (LinearLayout) getView().findViewById(R.id.ll_home_message);
        mLlMessageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // The isPush extra makes MainActivity open its push-message settings.
                intent.putExtra("isPush", true);
                mContext.startActivity(intent);
            }
        });
        mLlTown = (LinearLayout) getView().findViewById(R.id.ll_home_selecttown);
        mLlTown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mHomePanelScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action other than ACTION_UP, such as a move, clears the flag, so it stays
                // true only between a lift and the next touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsScrollStop = true;
                } else {
                    mIsScrollStop = false;
                }
                // Returning false leaves the event to the scroll view, so scrolling still works.
                return false;
            }
        });
        mHomePanelScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Fading runs over the first 70% of a screen height. mAlpha grows linearly from 0
                // to 1 over that range; with a 2000 px screen the limit is 1400 px, and y = 700
                // gives 0.5.
                if (y <= ViewUtils.SCREEN_HEIGHT_PIXELS * 0.7) {
                    mAlpha = (float) y / ((float) ViewUtils.SCREEN_HEIGHT_PIXELS * 0.7f);
                    mIvBlur.setAlpha(mAlpha);
                    // The header avatar and the latest-news strip fade out as the blur fades in;
                    // at y = 700 on a 2000 px screen both are at 0.5.
                    mIVAccount.setAlpha(Math.abs(1 - mAlpha));
                    mIVAccount.setVisibility(View.VISIBLE);
                    llLatestNews.setAlpha(1 - mAlpha);
                    llLatestNews.setVisibility(View.VISIBLE);
                    if (mIsScrollStop) {
                        // Past 35% of the screen height (700 px on 2000 px) the panel snaps open
                        // when moving down and shut when moving up; at exactly that height, or
                        // with no change in y, it stays where it is.
                        if (y < ViewUtils.SCREEN_HEIGHT_PIXELS * 0.35 && y < oldy) {
                            mHomePanelScrollView.smoothScrollTo(0, 0);
                            mIsPanelOpen = false;
                        } else if (y > ViewUtils.SCREEN_HEIGHT_PIXELS * 0.35 && y > oldy) {
                            mHomePanelScrollView.smoothScrollTo(0, (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.75));
                            mIsPanelOpen = true;
                        }
                    }

                } else {
                    // Above 70% of the screen height the avatar and news strip are hidden outright
                    // and mAlpha keeps its last value.
                    mIVAccount.setVisibility(View.GONE);
                    llLatestNews.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Empties the latest-news title and drops its click handler; it does not hide the strip.
     */
    public void clearLatest() {
        ((TextView) findViewById(R.id.txtNewestTitle)).setText("");
        llLatestNews.setOnClickListener(null);
    }

    /**
     * Reads the item's "title" entry, shows the strip and makes a tap call SJExApi.toast with a
     * fixed string.
     */
    public void showLatest(Map<String, Object> eachItem) {
        ((TextView) findViewById(R.id.txtNewestTitle)).setText(eachItem.get("title").toString());

        llLatestNews.setVisibility(View.VISIBLE);
        llLatestNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SJExApi.toast(mContext, "NewsDetailActivity");
            }
        });

    }

    @Override
    public void updateViewByData(List<Map<String, Object>> data) {
        // Only the first map is read; an empty avatar string skips both Glide loads and leaves the
        // current pictures.
        if (!(data.get(0).get("avatar").toString().isEmpty())) {
            // thumbnail(0.6f) has Glide show a copy at 60% of the target size while the full image
            // loads; both avatars get the same URL.
            Glide.with(mContext)
                    .load(data.get(0).get("avatar").toString())
                    .thumbnail(0.6f)
                    .into(mIVDragAccount);
            Glide.with(mContext).load(data.get(0).get("avatar").toString())
                    .thumbnail(0.6f)
                    .into(mIVAccount);
        }
        ((TextView) getView().findViewById(R.id.tv_home_username)).setText("用户昵称：" + data.get(0).get("nickname").toString());
        ((TextView) getView().findViewById(R.id.tv_home_userid)).setText("账号ID：" + data.get(0).get("id").toString());

    }

    /**
     * 点击返回收拢面板
     */
    public boolean backClosePanel() {
        // Closing the panel takes priority only while the side menu is closed; with both open, one
        // press closes just the menu.
        if (mIsPanelOpen && mDragLayout.getStatus() == DragLayout.Status.Close) {
            mHomePanelScrollView.smoothScrollTo(0, 0);
            mIsPanelOpen = false;
            return true;
        } else if (mDragLayout.getStatus() == DragLayout.Status.Open) {
            mDragLayout.close(true);
            return true;
        }
        return false;
    }

    /**
     * 重置用户头像
     */
    public void clearHead() {
        // Puts back the default head picture and empty labels, undoing updateViewByData.
        mIVDragAccount.setImageResource(R.drawable.icon_head);
        mIVAccount.setImageResource(R.drawable.icon_head);
        ((TextView) getView().findViewById(R.id.tv_home_username)).setText("用户昵称：");
        ((TextView) getView().findViewById(R.id.tv_home_userid)).setText("账号ID：");
        mIsLogin = false;
    }

    /**
     * 下载首页启动图
     */
    public void downloadBackground(String filename, String url) {
        // Images are kept under a fixed folder on external storage, named by the filename
        // argument.
        String filepath = Environment.getExternalStorageDirectory().getPath() + "/smartcommunity/splash/";
        String picpath = filepath + filename;
        // Canonical paths resolve ".." and links, so a name such as "../a.jpg" ends up outside the
        // folder and the method logs a failure and returns before anything is stored or
        // downloaded.
        if (!isInsideFolder(new File(filepath), new File(picpath))) {
            Log.e("download", "fail");
            return;
        }
        // The name and path are written only when the stored name differs from the new one, with
        // commit writing them at once, so setHomeBackground can read the new path.
        if (mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("splashname", "").isEmpty() || !mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("splashname", "").equals(filename)) {
            ((HomeActivity) mContext).mEditor.putString("splashname", filename).commit();
            ((HomeActivity) mContext).mEditor.putString("splashpath", picpath).commit();
        }
        File file = new File(filepath);
        // mkdirs also creates any missing parent folders.
        if (!file.exists()) {
            file.mkdirs();
        }
        File targetdir = new File(picpath);
        // An image already on disk under this name is shown without downloading again.
        if (!targetdir.exists()) {
            mDownUtil = new DownUtil(url, picpath, 3);
            // The size query and the polling run on a worker thread, so the screen stays responsive;
            // the background is then set on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This policy keeps StrictMode from rejecting the network and disk work below.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                    .permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                        }
                        // Download only when the server answers 200 with a positive size.
                        int fileSize = mDownUtil.getFileSize();
                        if (mDownUtil.getResponseCode() == 200 && fileSize > 0) {
                            Log.e("download", "start");
                            mDownUtil.download();// 调用DownUtil对象的download()方法
                            // Polls every 500 ms until the completion rate reaches 1.0 (mDownCount 100),
                            // from 0 again for each download.
                            mDownCount = 0;
                            while (mDownCount < 100) {
                                // The rate is scaled to a whole percent, so 0.456 becomes 45; the
                                // loop ends once it reaches 100.
                                mDownCount = (int) (mDownUtil.getCompleteRate() * 100);
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.e("download", String.valueOf(mDownCount));
                            }
                        } else {
                            Log.e("download", "fail");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setHomeBackground();
                        }
                    });
                }
            }).start();
        } else {
            setHomeBackground();
        }

    }

    /**
     * The separator added to the base stops a sibling such as "splash2" from matching "splash"; an
     * IOException from resolving either path counts as outside.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 设置启动背景图
     */
    public void setHomeBackground() {
        // Reads the path that downloadBackground stored under "splashpath" in the "config"
        // preferences.
        String picpath = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("splashpath", "");

        File f = new File(picpath);
        // A missing or zero-length file leaves both images as they were.
        if (f.exists() && f.length() > 0) {
            mIvNormal.startAnimation(mAnimation);
            Glide.with(mContext).load(f).into(mIvNormal);
            Logger.i("背景图下载完毕，设置，图片地址：" + f.toString());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels,
            // before blurring.
            options.inSampleSize = 2;
            mBlurImage = BitmapFactory.decodeFile(picpath, options);
            mBlurBitmap = Blur.fastblur(mContext, mBlurImage, 12);
            mIvBlur.setImageBitmap(mBlurBitmap);
        }
    }

    /**
     * 重置启动页背景图
     */
    public void clearHomeBackground() {
        // Goes back to the bundled picture and rebuilds the blur from it, so the normal and
        // blurred images stay matched.
        mIvNormal.startAnimation(mAnimation);
        mIvNormal.setImageResource(R.drawable.splash_test);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        mBlurImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.splash_test, options);
        mBlurBitmap = Blur.fastblur(mContext, mBlurImage, 12);
        mIvBlur.setImageBitmap(mBlurBitmap);
    }

    /**
     * 版本更新提示框
     */
    public void popUpdate(String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新提示");
        builder.setMessage(message);
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens the update URL with ACTION_VIEW, leaving the choice of
                // app to the system.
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

    /**
     * Removing the old views first means each call replaces the whole panel rather than adding to
     * it.
     */
    public void buildHome(List<Map<String, Object>> homeConf) {
        mLlSliding.removeAllViews();
        if (homeConf.size() > 0) {

            for (int i = 0; i < homeConf.size(); i++) {
                // Each config entry is wrapped in a one-element list because the section view
                // models take a list in updateViewByData.
                List<Map<String, Object>> subData = new ArrayList<>();
                String styleID = homeConf.get(i).get("style_id").toString();
                subData.add(homeConf.get(i));
                // other styles (e.g. 5, 10) add no view here
                if (styleID.equals("6")) {
                    mViewModelLatest = new ViewModelLatest(mContext);
                    mLlSliding.addView(mViewModelLatest.getView());
                    mViewModelLatest.updateViewByData(subData);
                } else if (styleID.equals("3")) {
                    mViewModelHelper = new ViewModelHelper(mContext);
                    mLlSliding.addView(mViewModelHelper.getView());
                    mViewModelHelper.updateViewByData(subData);
                } else if (styleID.equals("1")) {
                    mViewModelOpen = new ViewModelOpen(mContext);
                    mLlSliding.addView(mViewModelOpen.getView());
                    mViewModelOpen.updateViewByData(subData);
                } else if (styleID.equals("7")) {
                    mViewModelInfo = new ViewModelInfo(mContext);
                    mLlSliding.addView(mViewModelInfo.getView());
                    mViewModelInfo.updateViewByData(subData);
                }
            }

        }
    }
}
