/*
 * Builds the main screen from two parallel lists, pages and titles, filled in order by addPage
 * during initData. An anonymous FragmentPagerAdapter reads both lists by position, and the
 * TabLayout takes its tabs from the pager. initData uses the views found in initView, so it relies
 * on being called after it. checkLoginAndAuth reads the stored login JSON and sends a user who is
 * not a certified enterprise to login or certification.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.fragment.HomeFragment;
import com.sj33333.enterprises.nanzhuang.fragment.IntroFragment;
import com.sj33333.enterprises.nanzhuang.fragment.NewsFragment;
import com.sj33333.enterprises.nanzhuang.fragment.NotificationFragment;
import com.sj33333.enterprises.nanzhuang.fragment.PersonalFragment;
import com.sj33333.enterprises.nanzhuang.fragment.ServiceFragment;
import com.sj33333.enterprises.nanzhuang.fragment.TalkFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager of the app's pages with a tab row, every page kept alive.
 */
public class MainActivity21 extends BaseActivity {
    /**
     * Must stay the same length and order as titles, because the adapter indexes both with one
     * position.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_main21;
    }

    @Override
    protected void initView() {
        viewPager = find(R.id.vp_main21);
        tabLayout = find(R.id.tl_main21);
    }

    @Override
    protected void initData() {
        // Home gets its title as an argument: a title naming the town shows the weather, mail and search icons.
        Bundle homeArguments = new Bundle();
        homeArguments.putString("title", "南庄镇企业服务平台");
        HomeFragment home = HomeFragment.newInstance();
        home.setArguments(homeArguments);
        addPage(home, "首页");
        addPage(new IntroFragment(), "企业诉求");
        addPage(new TalkFragment(), "私信");
        addPage(new PersonalFragment(), "我的");
        addPage(new NewsFragment(), "村务");
        addPage(new NotificationFragment(), "通知");
        addPage(new ServiceFragment(), "服务");
        // Seven pages give a limit of 6, so every page besides the current one stays loaded;
        // Math.max keeps the limit at least 1 if there were ever fewer pages.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // The tabs take their text from getPageTitle, that is, from the titles list.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void addPage(Fragment page, String title) {
        pages.add(page);
        titles.add(title);
    }

    /**
     * Lets only a certified enterprise account go on: without an ESP login it opens the login, with an
     * uncertified enterprise the certification screen (extra status: 0 none, 2 pending, 3 failed).
     */
    public void checkLoginAndAuth() {
        String loginInfo = SJExApi.getSP(context, "loginInfo");
        int status;
        try {
            // An empty store or unreadable JSON gives -1, and a stored object without ent_status
            // gives 0. For example, {"ent_status":2} opens the certification screen with status 2,
            // and 1 opens nothing.
            status = loginInfo.isEmpty() ? -1 : new JSONObject(loginInfo).optInt("ent_status", 0);
        } catch (JSONException e) {
            status = -1;
        }
        if (status == -1) {
            startActivity(new Intent(context, ESPLoginActivity.class));
        } else if (status != 1) {
            Intent intent = new Intent(context, ESPCheckActivity.class);
            intent.putExtra("status", status);
            startActivity(intent);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
