/*
 * Drives the main news screen: a pull-to-refresh list of news items, a horizontal tag strip
 * mirrored by a flow-tag panel, a left category column, and a search bar. MainActivity fetches
 * data and hands each batch to updateViewByData, where PART decides whether it fills the tag
 * strip, the news list or the left column. User actions (tag taps, category taps, pulling down,
 * scrolling to the bottom, searching) set the mode flags and curId, clear mNewsList, and call back
 * into MainActivity's refresh methods, whose results come back through updateViewByData.
 * mIsLoading keeps scroll-triggered paging to one request until a refresh or tag tap resets it.
 */
package com.sj33333.enterprises.nanzhuang.viewmodels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.PictureSetsActivity;
import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.ReplyActivity;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;
import com.sj33333.enterprises.nanzhuang.adapters.NewsHeaderAdapter;
import com.sj33333.enterprises.nanzhuang.adapters.NewsHeaderAdapterThree;
import com.sj33333.enterprises.nanzhuang.adapters.NewsHeaderAdapterTwo;
import com.sj33333.enterprises.nanzhuang.adapters.RecyclerAdapter;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.utils.PDFUtil;
import com.sj33333.enterprises.nanzhuang.utils.ViewUtils;
import com.sj33333.enterprises.nanzhuang.views.FlowTagLayout.FlowTagLayout;
import com.sj33333.enterprises.nanzhuang.views.FlowTagLayout.OnTagClickListener;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.MaterialHeader;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.PtrDefaultHandler;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.PtrFrameLayout;
import com.sj33333.enterprises.nanzhuang.views.UltraPullToRefreshParts.PtrHandler;
import com.sj33333.enterprises.nanzhuang.widgets.GridDecoration;
import com.sj33333.enterprises.nanzhuang.widgets.TopDecoration;
import com.sj33333.enterprises.nanzhuang.widgets.TopTrackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MainActivity的ViewModel层实现
 */

public class ViewModelMain extends RootViewModel {
    /**
     * Created lazily by makeList over mNewsList; it is set to null whenever the list must be
     * rebuilt from scratch, so the next non-empty batch makes a fresh adapter.
     */
    public RecyclerAdapter mAdapter;
    /**
     * Items shown in the news list; batches from mNewsListTemp are appended to it, and every
     * page-1 request clears it first.
     */
    public List<Map<String, Object>> mNewsList = new ArrayList<>();
    /**
     * Latest batch waiting to be appended by makeList; updateViewByData replaces it only in the
     * collect, search, push or opinion cases.
     */
    public List<Map<String, Object>> mNewsListTemp = new ArrayList<>();
    /**
     * Top tag data from the last makeHeader call; jumpclick indexes into it.
     */
    public List<Map<String, Object>> mHeaderList = new ArrayList<>();
    /**
     * Left column categories; holds one placeholder "全部" entry when makeHeader2 is given null.
     */
    public List<Map<String, Object>> mHeaderList2 = new ArrayList<>();
    /**
     * Background settings; changeBackground reads only its first entry.
     */
    public List<Map<String, Object>> mBackData = new ArrayList<>();
    /**
     * Selects the kind of batch updateViewByData handles: 1 for top tags, 2 for news items, 3 for
     * left categories; any other value ignores the batch.
     */
    public int PART = 0;
    public RelativeLayout mRelativeLayout;
    public RecyclerView mListView;
    public RecyclerView mGvHeader;
    public FrameLayout mFlHeader;
    public RecyclerView mRvLeft;
    public View mLoadingView;
    public TextView mTvTitle;
    public TextView mTvSearch;
    public TopDecoration mTopDecoration;
    public boolean isCollectShow;
    private MainActivity mContext;
    private LinearLayout mLlHeader;
    private LinearLayout mLlHeader2;
    private LinearLayout mLlSearch;
    private NewsHeaderAdapter mNewsHeaderAdapter;
    private NewsHeaderAdapterTwo mNewsHeaderAdapterTwo;
    private NewsHeaderAdapterThree mNewsHeaderAdapter2;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayoutManager mLinearLayoutManager2;
    private LinearLayoutManager mLinearLayoutManager3;
    private EditText mEtSearch;
    private TextView mTvGoSearch;
    private TextView mOldTv;
    private MaterialHeader mMaterialHeader;
    private FlowTagLayout mFtl;
    private RelativeLayout mRlNewsNone;
    private ImageView mIvBackground;//新闻背景图片
    private RelativeLayout mLlHeaderRight;
    private LinearLayout mLlHeaderBottom;
    /**
     * Id of the category whose news or opinions are loaded; sent with every refresh and paging
     * request. Empty means all news, as makeHeader requests when no tag is preselected.
     */
    private String curId = "";
    public boolean mIsSearch = false;
    public boolean mIsPush = false;
    /**
     * Set once a bottom-of-list event is handled, so later bottom events are ignored; within this
     * class only onRefreshBegin and setHeaderItemClick clear it.
     */
    public boolean mIsLoading = false;
    public boolean mIsCollect = false;
    /**
     * Marks that the next news batch belongs to a new category, so an empty batch then shows the
     * no-news view instead of keeping the old list; makeList clears it after every batch.
     */
    private boolean mIsCatChange = false;
    /**
     * Stops the search box watcher from reloading again on each further empty-text event;
     * searching or leaving the search bar resets it.
     */
    private boolean mIsSearchEmpty = false;
    /**
     * True while the selected top tag has has_button "1"; list loads then go through
     * refreshOpinion instead of refreshNewsList.
     */
    private boolean mIsVote = false;
    private LinearLayout mLlRight;
    private ImageView mIvRight1;
    private ImageView mIvRight2;
    private ViewUtils mViewUtils;

    String TAG = getClass().getSimpleName();
    /**
     * Any message sent here ends the pull-to-refresh animation; the no-argument Handler
     * constructor binds it to the looper of the thread that builds this object.
     */
    public Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            mPtrFrameLayout.refreshComplete();
        }
    };

    /**
     * The context must be a MainActivity, otherwise the cast below throws ClassCastException. The
     * layout is set before customViews because every lookup there searches the inflated view.
     */
    public ViewModelMain(Context context) {
        //获取日志工具类实例
       Logger.init(TAG);
        //强制转换以引用管理者
        mContext = (MainActivity) context;
        mViewUtils = new ViewUtils(mContext);
        //保存布局
        setView(mContext, R.layout.activity_main);
        //绑定控件
        customViews();
    }

    /**
     * 功能：配置控件
     */
    protected void customViews() {
        mRlNewsNone = (RelativeLayout) findViewById(R.id.rl_main_news_none);
        mIvBackground = (ImageView) findViewById(R.id.iv_main_news_background);
        mLlHeader2 = (LinearLayout) findViewById(R.id.ll_main_header2);
        mRvLeft = (RecyclerView) findViewById(R.id.rv_main_left);
        // The left column is a quarter of the screen width, and its top padding of a tenth of the
        // screen height matches the TopDecoration and MaterialHeader offsets below.
        mRvLeft.getLayoutParams().width = (int) (ViewUtils.SCREEN_WIDTH_PIXELS * 0.25);
        mRvLeft.setPadding(0,(int)(ViewUtils.SCREEN_HEIGHT_PIXELS * 0.1),0,0);
        mEtSearch = (EditText) findViewById(R.id.et_header_search);
        //标签流转布局
        mFtl = (FlowTagLayout) findViewById(R.id.ftl_main);
        //带有标签的header
        mFlHeader = (FrameLayout) findViewById(R.id.fl_main_header);
        // Returning true consumes every touch on the overlaid header, so taps and drags on it do
        // not reach the list underneath.
        mFlHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mLlHeader = (LinearLayout) findViewById(R.id.ll_main_header);

        //标签表头的列表
        mGvHeader = (RecyclerView) findViewById(R.id.rv_listview_header);
        //需要刷新的View
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.uptr_test);
        mPtrFrameLayout.setPinContent(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull to start only when the default check says the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            // Reloads page "1" for the current mode, checked in this order: collect, search,
            // opinion vote, push, then normal news. If both mIsCollect and mIsSearch are true,
            // only the collect list is reloaded. Clearing mIsLoading re-enables paging for the new
            // list.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mNewsList.clear();
                if (mIsCollect) {
                    mContext.refreshCollect("1");
                } else if (mIsSearch) {
                    mContext.refreshSearch(mEtSearch.getText().toString(), "1");
                } else {
                    if (mIsVote) {
                        mContext.refreshOpinion(curId, "1");
                    } else if (mIsPush) {
                        mContext.refreshPush("1");
                    } else {
                        mContext.refreshNewsList(curId, "1");
                    }
                }
                mIsLoading = false;
            }
        });
        //列表
        mListView = (RecyclerView) findViewById(R.id.lv_main);
        //横向Item配置
        mLinearLayoutManager2 = new LinearLayoutManager(mContext);
        // The tag strip scrolls sideways, while the news list and the left column keep the default
        // vertical orientation.
        mLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGvHeader.setLayoutManager(mLinearLayoutManager2);
        mGvHeader.addItemDecoration(new GridDecoration());
        //内容Item配置
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(mLinearLayoutManager);
        //列表配置
        mLinearLayoutManager3 = new LinearLayoutManager(mContext);
        mRvLeft.setLayoutManager(mLinearLayoutManager3);
        mListView.setHasFixedSize(true);


        // Reserves a gap a tenth of the screen height tall at the top of the list;
        // changeHeaderHeight swaps it for one with zero height.
        mTopDecoration = new TopDecoration((int)(ViewUtils.SCREEN_HEIGHT_PIXELS * 0.1));
        mListView.addItemDecoration(mTopDecoration);
        mListView.addOnScrollListener(new TopTrackListener(mFlHeader) {
            // Paging rule: collect, search and push lists show the footer and hide it again at
            // once because they are not paged, while opinion and normal news lists ask
            // MainActivity for the page from getStringP. mIsLoading becomes true in every branch,
            // so no further page is requested until something clears it.
            @Override
            public void onBottom() {
                if (!mIsLoading) {
                    mAdapter.showFooter();
                    if (mIsCollect) {
                        mAdapter.hideFooter();
                    } else if (mIsSearch) {
                        mAdapter.hideFooter();
                    } else {
                        if (mIsVote) {
                            //投票列表，显示加载view
                            mContext.refreshOpinion(curId, mContext.getStringP());
                        } else if (mIsPush){
                            mAdapter.hideFooter();
                        } else {
                            mContext.refreshNewsList(curId, mContext.getStringP());
                        }
                    }
                    mIsLoading = true;
                }
            }
        });


        getView().findViewById(R.id.tv_header_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.finish();
                    }
                }
        );
        //设置TvTitle
        mTvTitle = (TextView) getView().findViewById(R.id.tv_header_middle);
        mTvTitle.setText("最新消息");
        //设置TVSearch的图片
        mTvSearch = (TextView) getView().findViewById(R.id.tv_header_right);
        mTvSearch.setVisibility(View.VISIBLE);
        mTvSearch.setBackgroundResource(R.drawable.icon_main_search);
        // The search icon is a square whose side is 8% of the screen width, so a 1080-pixel-wide
        // screen gives 86 by 86 pixels after the int cast.
        mTvSearch.getLayoutParams().width = (int) (ViewUtils.SCREEN_WIDTH_PIXELS * 0.08);
        mTvSearch.getLayoutParams().height = (int) (ViewUtils.SCREEN_WIDTH_PIXELS * 0.08);
        mTvSearch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initSearchHeader();
                    }
                }
        );
        mLlRight = (LinearLayout) getView().findViewById(R.id.ll_main_right);
        mIvRight1 = (ImageView) getView().findViewById(R.id.iv_right_1);
        mIvRight2 = (ImageView) getView().findViewById(R.id.iv_right_2);

        mMaterialHeader = new MaterialHeader(mContext);
        // The spinner's top padding matches the TopDecoration gap, so it shows below the overlaid
        // header; changeHeaderHeight sets both back to zero.
        mMaterialHeader.setPadding(0, (int)(ViewUtils.SCREEN_HEIGHT_PIXELS * 0.1), 0, 0);
        mMaterialHeader.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(mMaterialHeader, 0);
        mPtrFrameLayout.addPtrUIHandler(mMaterialHeader);
        mLlHeaderRight = (RelativeLayout) findViewById(R.id.ll_main_header_right);
        mLlHeaderRight.getLayoutParams().width = (int) (ViewUtils.SCREEN_WIDTH_PIXELS * 0.1);
        mLlHeaderRight.getLayoutParams().height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.1);

        mLlHeaderBottom = (LinearLayout) findViewById(R.id.ll_main_header_bottom);
        // The right-hand header area shows the expanded tag panel, and the bottom bar hides it
        // again.
        mLlHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlHeader.setVisibility(View.VISIBLE);
            }
        });
        mLlHeaderBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlHeader.setVisibility(View.GONE);
            }
        });
        // The parent's customViews runs last, after every view in this class has been bound.
        super.customViews();
    }


    /**
     * 功能：Loading覆盖控制图层的切换
     * @param state 参数
     */
    public void setLoading(int state) {
        // 0 shows the loading layer and hides the refresh frame, 1 does the reverse, and any other
        // value leaves both unchanged. mRelativeLayout is not bound in this class, so it must be
        // set before this is called.
        switch (state) {
            case 0:
                mRelativeLayout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
                break;
            case 1:
                mRelativeLayout.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 功能：更新View上的数据
     * @param data 参数
     */
    public void updateViewByData(List<Map<String, Object>> data) {
        // PART 1 rebuilds the top tags and PART 3 rebuilds the left column; both pass the batch
        // through unchanged, and PART 3 accepts null for the placeholder column.
        if (PART == 1) {
            makeHeader(data);
        } else if (PART == 2) {
            // Only collect, search, push and opinion results replace the pending batch; otherwise
            // makeList appends whatever mNewsListTemp already holds. The search flag is cleared
            // here, so the next batch is not treated as search data.
            if (mContext.isCollect | mContext.isSearch | mContext.isPushData | mIsVote) {
                mNewsListTemp = data;
                mContext.isSearch = false;
            }
            makeList();
        } else if (PART == 3) {
            makeHeader2(data);
        }
    }

    /**
     * 功能：点击指定位置的TAG
     * @param position 参数
     */
    public void jumpclick(int position) {
        // Simulates a tap on a top tag, so makeHeader must have run first to create the header
        // adapters that setHeaderItemClick uses.
        setHeaderItemClick(mHeaderList, position);
    }

    /**
     *功能：处理OPTextView点击效果
     * @param mOldTv 参数
     */
    private void setSelectedView(TextView mOldTv) {
        // Restores the previously selected view to the unclicked style before styling the new one;
        // the parameter shadows the field, hence the explicit this.
        if (this.mOldTv != null) {
            this.mOldTv.setBackgroundResource(R.drawable.button_unclick);
            this.mOldTv.setTextColor(Color.BLACK);
        }
        this.mOldTv = mOldTv;
        this.mOldTv.setBackgroundResource(R.drawable.button_clicked);
        this.mOldTv.setTextColor(Color.WHITE);
    }

    /**
     * 功能：初始化搜索栏控件
     */
    private void initSearchHeader() {
        // Shows the search bar and wires its back button, text watcher and search button.
        mLlSearch = (LinearLayout) getView().findViewById(R.id.ll_header_search);
        //表头控件搜索栏
        mLlSearch.setVisibility(View.VISIBLE);
        //搜索栏上的返回键
        TextView mSearchBack = (TextView) getView().findViewById(R.id.tv_header_search_back);
        mSearchBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving search reloads page 1 of the current category, as opinions or as
                        // news depending on mIsVote.
                        mIsSearch = false;
                        mIsSearchEmpty = false;
                        mLlSearch.setVisibility(View.GONE);

                        mNewsList.clear();

                        if (mIsVote) {
                            mContext.refreshOpinion(curId, "1");
                        } else {
                            mContext.refreshNewsList(curId, "1");
                        }

                    }
                }
        );
        mEtSearch.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clearing the box has the same effect as leaving search, but only on the
                        // first empty-text event; for example, deleting the last letter reloads
                        // once, and later empty events are skipped until a search or the back
                        // button resets mIsSearchEmpty.
                        if (s.length() == 0 && !mIsSearchEmpty) {
                            mIsSearchEmpty = true;
                            mNewsList.clear();

                            if (mIsVote) {
                                mContext.refreshOpinion(curId, "1");
                            } else {
                                mContext.refreshNewsList(curId, "1");
                            }

                            mIsSearch = false;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                }
        );
        mTvGoSearch = (TextView) getView().findViewById(R.id.tv_news_search);
        mTvGoSearch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String search = mEtSearch.getText().toString();
                        // An empty query is ignored. Otherwise the adapter is dropped so that
                        // makeList builds a new one for the results instead of notifying the old
                        // one.
                        if (!TextUtils.isEmpty(search)) {
                            mIsSearch = true;
                            mIsSearchEmpty = false;
                            mNewsList.clear();
                            mAdapter = null;
                            mListView.setAdapter(null);
                            mContext.refreshSearch(search, "1");
                        }
                    }
                }
        );
    }

    /**
     * 功能：处理标签表头的数据
     */
    private void makeHeader(final List<Map<String, Object>> data) {
        // Both the horizontal strip and the flow-tag panel show the same tag list, and taps on
        // either go to setHeaderItemClick with the same position.
        mHeaderList = data;
        mNewsHeaderAdapter = new NewsHeaderAdapter(mContext, mHeaderList);
        mGvHeader.setAdapter(mNewsHeaderAdapter);
        // The strip takes 90% of the screen width and a tenth of its height, so a 1080 by 1920
        // screen gives 972 by 192 pixels.
        mGvHeader.getLayoutParams().width = (int) (ViewUtils.SCREEN_WIDTH_PIXELS * 0.9);
        mGvHeader.getLayoutParams().height = (int) (ViewUtils.SCREEN_HEIGHT_PIXELS * 0.1);
        mFtl.setTagCheckedMode(0);
        mNewsHeaderAdapterTwo = new NewsHeaderAdapterTwo(mContext);
        mFtl.setAdapter(mNewsHeaderAdapterTwo);
        mFtl.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                setHeaderItemClick(data, position);
            }
        });
        mNewsHeaderAdapterTwo.clearAndAddAll(data);
        mNewsHeaderAdapter.setOnItemClickLitener(new NewsHeaderAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                setHeaderItemClick(data, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // Preselects a tag from the launching intent: "homeid" is matched against each tag's id
        // and takes precedence over "title", which is matched against cat_name. Only the first
        // match is clicked; for example, homeid "12" matching the tag at index 3 calls
        // jumpclick(3). If an extra is present but nothing matches, no news is requested here.
        if(mContext.getIntent().getStringExtra("homeid") !=null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).get("id").toString().equals(mContext.getIntent().getStringExtra("homeid"))) {
                    jumpclick(i);
                    break;
                }
            }


        } else if(mContext.getIntent().getStringExtra("title") !=null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).get("cat_name").toString().equals(mContext.getIntent().getStringExtra("title"))) {
                    jumpclick(i);
                    break;
                }
            }
        } else {
            // Without either extra, all news is loaded by sending an empty category id.
            mTvTitle.setText("全部资讯");
            mContext.refreshNewsList("","1");
        }
    }

    private void makeHeader2(final List<Map<String, Object>> data) {
        // clear() empties the list mHeaderList2 currently points to, which after an earlier
        // non-null call is that call's data list, before the field is pointed at the new data.
        mHeaderList2.clear();
        if (data == null) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("cat_name", "全部");
            mHeaderList2.add(item);
        } else {
            mHeaderList2 = data;
        }
        mNewsHeaderAdapter2 = new NewsHeaderAdapterThree(mContext, mHeaderList2);
        mRvLeft.setAdapter(mNewsHeaderAdapter2);
        // With the placeholder column (data null), a tap only moves the selection and loads
        // nothing. Otherwise it switches curId to the tapped category, reloads page 1 and resets
        // the header's vertical offset.
        mNewsHeaderAdapter2.setOnItemClickLitener(new NewsHeaderAdapterThree.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                mNewsHeaderAdapter2.setSeclection(position);
                if (data != null) {
                    mIsCatChange = true;
                    mNewsList.clear();
                    curId = data.get(position).get("id").toString();
                    mContext.refreshNewsList(curId, "1");
                    mFlHeader.setTranslationY(0);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // The first entry starts selected, and for a non-empty list its news is requested right
        // away.
        mNewsHeaderAdapter2.setSeclection(0);
        if (data != null) {
            if (data.size() > 0) {
                mIsCatChange = true;
                mNewsList.clear();
                curId = data.get(0).get("id").toString();
                mContext.refreshNewsList(curId, "1");
            }
        }
    }

    /**
     * 功能：处理内容列表的数据
     */
    private void makeList() {
        // A non-empty batch is appended, then either a new adapter is attached or the existing one
        // is notified. The click listener is set again after each batch, and the adapter always
        // shows mNewsList.
        if (mNewsListTemp.size() > 0) {
            mNewsList.addAll(mNewsListTemp);
            if (mAdapter == null) {
                mAdapter = new RecyclerAdapter(mContext, mNewsList, false);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mAdapter.setOnItemClickLitener(new RecyclerAdapter.OnItemClickLitener() {

                @Override
                public void onItemClick(View view, int position) {
                    // In vote mode a tap shows a toast. Otherwise type "4" opens the item as a PDF
                    // by its id, type "2" opens the picture set screen, and every other type opens
                    // the web screen, with type "3" adding the link flag. For example, a type "3"
                    // item starts WebActivity with link true plus its id, type, title, description
                    // and cover.
                    if (mIsVote) {
                        SJExApi.toast(mContext, "VoteActivity");
                    } else {
                        if (mNewsList.get(position).get("type").toString().equals("4")) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("id", mNewsList.get(position).get("id").toString());
                                PDFUtil.handlePdf(mContext, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            if (mNewsList.get(position).get("type").toString().equals("2")) {
                                intent = new Intent(mContext, PictureSetsActivity.class);
                            } else if (mNewsList.get(position).get("type").toString().equals("3")) {
                                intent.putExtra("link", true);
                            }
                            Logger.i(mNewsList.get(position).toString());
                            intent.putExtra("news_id", mNewsList.get(position).get("id").toString());
                            intent.putExtra("type", mNewsList.get(position).get("type").toString());
                            intent.putExtra("title", mNewsList.get(position).get("title").toString());
                            intent.putExtra("description", mNewsList.get(position).get("description").toString());
                            intent.putExtra("cover", mNewsList.get(position).get("cover").toString());
                            mContext.startActivity(intent);
                        }

                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });

            mRlNewsNone.setVisibility(View.GONE);
            mIvBackground.setVisibility(View.VISIBLE);

        } else {
            // An empty batch clears the list and shows the no-news view only right after a
            // category change; an empty page during paging leaves the list as it is.
            if (mIsCatChange) {
                mNewsList.clear();
                mAdapter = null;
                mListView.setAdapter(null);
                mRlNewsNone.setVisibility(View.VISIBLE);
                mIvBackground.setVisibility(View.VISIBLE);
            }
        }
        mIsCatChange = false;
    }

    /**
     * 功能：更改背景图片
     */
    public void changeBackground() {
        // The stored colour gets a "#" prefix and is applied only if the result has at least seven
        // characters, so "ff8800" becomes "#ff8800" and is used, while an empty colour gives "#"
        // and is skipped. Color.parseColor throws IllegalArgumentException on text it cannot
        // parse. A non-empty image address is loaded into the background view, centre-cropped.
        if (mBackData.size() > 0) {
                    String color = "#" + mBackData.get(0).get("color").toString();
                    String image = mBackData.get(0).get("background_image").toString();
                    if (!color.isEmpty()) {
                        if (color.length() >= 7){
                            mLlHeader2.setBackgroundColor(Color.parseColor(color));
                        }
                    }
                    if (!image.isEmpty()) {
                        Glide.with(mContext).load(image).apply(new RequestOptions().centerCrop()).into(mIvBackground);
                    }
        }
    }

    /**
     * 功能：Item点击事件，涉及投票处理
     * @param data 标签数据
     * @param position 点击的位置
     */
    private void setHeaderItemClick(final List<Map<String, Object>> data, int position) {
        // Every tap starts from an empty list with no adapter and marks a category change, so an
        // empty first batch shows the no-news view.
        mNewsList.clear();
        mAdapter = null;
        mListView.setAdapter(null);
        mIsCatChange = true;
        mNewsHeaderAdapter.setSeclection(position);

        mNewsHeaderAdapterTwo.setSeclection(position);
        // Scrolls the strip to the tag after the one tapped, so a tap on index 2 brings index 3
        // into view.
        mGvHeader.smoothScrollToPosition(position + 1);

        // has_button "1" switches to opinion mode and shows the right-hand buttons. Otherwise
        // has_child "0" resets the left column to its placeholder and loads this tag's news.
        // has_child "1" either opens a new MainActivity for a level "1" tag, or, for a level "2"
        // tag, stores the id as "pid" on this activity's own intent before requesting header data
        // with 2. Any other has_child or level value loads nothing.
        if (data.get(position).get("has_button").toString().equals("1")) {
            mIsVote = true;
            mLlRight.setVisibility(View.VISIBLE);
            mNewsList.clear();
            curId = data.get(position).get("id").toString();
            mContext.refreshOpinion(curId, "1");
        } else {
            mIsVote = false;
            mLlRight.setVisibility(View.GONE);
            if (data.get(position).get("has_child").toString().equals("0")) {
                makeHeader2(null);
                mNewsList.clear();
                curId = data.get(position).get("id").toString();
                mContext.refreshNewsList(curId, "1");
            } else if (data.get(position).get("has_child").toString().equals("1")) {
                if (data.get(position).get("level").toString().equals("1")) {

                    Log.e("newsheader", "has child");

                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("pid",data.get(position).get("id").toString());
                    intent.putExtra("title",data.get(position).get("cat_name").toString());

                    Log.e("header pid",data.get(position).get("id").toString());
                    mContext.startActivity(intent);
                } else if (data.get(position).get("level").toString().equals("2")) {
                    mContext.getIntent().putExtra("pid", data.get(position).get("id").toString());
                    mContext.refreshNewsHeader(2);
                }
            }
        }
        mIsLoading = false;
        // The right-hand buttons get their listeners only here, so they do nothing before the
        // first tag tap.
        mIvRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ReplyActivity.class));
            }
        });
        mIvRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SJExApi.toast(mContext,"VoteActivity2");
            }
        });
    }

    public void changeHeaderHeight() {
        // The old decoration must be removed first, or both gaps would apply; the spinner padding
        // is zeroed to match.
        mListView.removeItemDecoration(mTopDecoration);
        mTopDecoration = new TopDecoration(0);
        mListView.addItemDecoration(mTopDecoration);
        if (mMaterialHeader != null) {
            mMaterialHeader.setPadding(0, 0, 0, 0);
        }
    }

}
