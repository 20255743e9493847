/*
 * Robolectric tests of MainActivity's news list in its normal, collection, push and opinion modes,
 * with area 5001 stored and a backend behind BackendLauncher. open builds a new activity from the
 * given extras and rebinds list. titles reads every row's title straight from the adapter, and
 * loadToTheEnd keeps scrolling until paging has settled, so each test drains pages before
 * switching category or opening another list. tapRow lays a row out before clicking it. Started
 * activities are read from the shadow or with waitForStart.
 */
package com.sj33333.enterprises.nanzhuang;

import static com.sj33333.enterprises.nanzhuang.TestSupport.config;
import static com.sj33333.enterprises.nanzhuang.TestSupport.findText;
import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.activity.WebActivity;
import com.sj33333.enterprises.nanzhuang.utils.DocumentsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import backend.BackendLauncher;

/** J28: categories, paged list, search and collection from the server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        DocumentsTest.forgetFileProviderFolders();
        app = fresh();
        config(app).edit().putString("current_id", "5001").commit();
    }

    private void open(Intent extras) {
        // The extras ride on an explicit intent. list must be looked up again, because each open
        // builds a new activity.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtras(extras)).setup().get();
        list = activity.findViewById(R.id.lv_main);
    }

    /** The titles the list shows, its rows laid out one by one. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Stops before the last position, which holds the loading footer that loadToTheEnd
        // watches.
        for (int i = 0; adapter != null && i < adapter.getItemCount() - 1; i++) {
            // Holders are created and bound by hand, so rows not yet laid out still yield their
            // titles.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            ((RecyclerView.Adapter) adapter).bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_listview_item_test)).getText().toString());
        }
        return titles;
    }

    /**
     * Scrolls to the end of the list, as the user does to load more, until the loading footer has
     * stayed hidden for a while: the last page asked for has come back and no other is on its way.
     * The screen applies answers from shared fields, so a page still on its way would mix into the
     * next list the test opens.
     */
    private void loadToTheEnd() {
        // A one-element array lets the lambda update the time. 0 means the footer has not been
        // seen hidden yet.
        long[] quietSince = {0};
        waitUntil(() -> {
            if (list.getAdapter() == null) {
                return false;
            }
            int last = list.getAdapter().getItemCount() - 1;
            list.scrollToPosition(last);
            RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(last);
            // Any sign of loading, or a footer not yet laid out, restarts the quiet period.
            if (footer == null || footer.itemView.getVisibility() != View.GONE) {
                quietSince[0] = 0;
            } else if (quietSince[0] == 0) {
                quietSince[0] = System.currentTimeMillis();
            }
            // Example: the footer is first seen hidden at 1000 ms. The wait ends at the first
            // check after 1300 ms that still finds it hidden.
            return quietSince[0] != 0 && System.currentTimeMillis() - quietSince[0] > 300;
        });
    }

    private void tapRow(int position) {
        list.scrollToPosition(position);
        // A view holder exists only once the scrolled-to row has been laid out.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void categoriesAndTheNextPagesOfTheShownList() {
        open(new Intent());
        RecyclerView strip = activity.findViewById(R.id.rv_listview_header);
        // The category strip shows three entries once the categories arrive.
        waitUntil(() -> strip.getChildCount() == 3);
        assertEquals("全部资讯", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
        loadToTheEnd();
        List<String> all = titles();
        assertEquals(10, all.size());
        // Ten distinct titles mean no page was added twice.
        assertEquals(10, new HashSet<>(all).size());
        // The toast confirms the last page request found no more data.
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals("支部学习资料", all.get(0));
        assertEquals(0xff1a2b3c, ((ColorDrawable) activity.findViewById(R.id.ll_main_header2).getBackground()).getColor());

        // Switching category reloads the list, and loadToTheEnd drains its pages before anything
        // is counted.
        findText(strip, "村务公开").performClick();
        loadToTheEnd();
        assertEquals(8, titles().size());
        assertEquals("村务公告第8期", titles().get(0));
        tapRow(0);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        // The row's news id reaches WebActivity as a string extra.
        assertEquals("8", news.getStringExtra("news_id"));
    }

    @Test
    public void searchShowsTheMatches() {
        open(new Intent());
        loadToTheEnd();
        // The right header button reveals the search bar.
        activity.findViewById(R.id.tv_header_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_header_search).getVisibility());
        ((EditText) activity.findViewById(R.id.et_header_search)).setText("第3期");
        activity.findViewById(R.id.tv_news_search).performClick();
        // Waits for the single match both in the adapter and as a laid-out child, since the date
        // is read from the child view.
        waitUntil(() -> titles().size() == 1 && list.getChildCount() > 0);
        assertEquals("村务公告第3期", titles().get(0));
        assertEquals("2023-11-15", ((TextView) list.getChildAt(0).findViewById(R.id.tv_listview_item_description)).getText().toString());
    }

    @Test
    public void collectAndPushModesListTheirRows() {
        config(app).edit().putString("curToken", BackendLauncher.call("login", "101")).commit();
        // Collection needs a login, so a token for member 101 is stored first.
        open(new Intent().putExtra("isCollect", true));
        assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
        waitUntil(() -> titles().size() == 1);
        assertEquals("村务公告第2期", titles().get(0));

        // A second open replaces activity and list. Push mode has its own title and row.
        open(new Intent().putExtra("isPush", true));
        assertEquals("消息订阅", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
        waitUntil(() -> titles().size() == 1);
        assertEquals("优秀党员图集", titles().get(0));
    }

    @Test
    public void subCategoriesPictureSetsDocumentsAndTheOpinionMode() {
        open(new Intent());
        RecyclerView strip = activity.findViewById(R.id.rv_listview_header);
        loadToTheEnd();
        findText(strip, "党建动态").performClick();
        RecyclerView left = activity.findViewById(R.id.rv_main_left);
        // The sub-category column shows two entries, and the list holds only that category's item.
        waitUntil(() -> left.getChildCount() == 2 && titles().equals(Collections.singletonList("优秀党员图集")));
        loadToTheEnd();
        tapRow(0);
        // A picture-set row opens PictureSetsActivity rather than WebActivity.
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSetsActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("9", set.getStringExtra("news_id"));

        ((View) findText(left, "支部活动").getParent()).performClick();
        // Clicking the row that holds the 支部活动 text switches the list to that sub-category's
        // single item.
        waitUntil(() -> titles().equals(Collections.singletonList("支部学习资料")));
        loadToTheEnd();
        tapRow(0);
        // A document row starts an intent with the PDF MIME type.
        assertEquals("application/pdf", waitForStart(activity).getType());

        findText(strip, "民意征集").performClick();
        waitUntil(() -> titles().equals(Collections.singletonList("村道改造意见征集")));
        // The opinion category shows the right-side panel, whose first button opens ReplyActivity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main_right).getVisibility());
        activity.findViewById(R.id.iv_right_1).performClick();
        assertEquals(ReplyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
