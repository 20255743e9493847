/*
 * Shows the hot-chat questions. onCreateView builds a new ViewModelComment3, registers for
 * EventBus events and requests page "0" with the current showPerson value. Each page comes from a
 * GET to Hotchat/index with the shared headers. The default callback parses the body as a JSON map
 * and passes its "data" list to the view model, or ends the refresh on a network error. A PostData
 * event whose reply is "200" restarts the list through the view model's refresh.
 */
package com.sj33333.enterprises.nanzhuang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj33333.enterprises.nanzhuang.activity.MyQuestionActivity;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.GlobalValues;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.viewmodels.ViewModelComment3;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The hot-chat question list (ViewModelComment3 over fragment_comment3), paged from Hotchat/index.
 */
public class Comment4Fragment extends Fragment {

    /** "0": every question of the area; "1": only the member's own. */
    public String showPerson = "0";
    private ViewModelComment3 vm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vm = new ViewModelComment3(getActivity(), this);
        if (getActivity() instanceof MyQuestionActivity) {
            vm.setBtnBack();
            vm.title.setText("我的提问");
        }
        // Paired with unregister in onDestroyView so the registration follows the view's life;
        // EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
        // showPerson must be set before the view is created, as MyQuestionActivity does, because
        // it is read here.
        refreshHot(showPerson, "0");
        return vm.mView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** A question was posted: the list starts again from the first page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData data) {
        // The reply is compared as text, so only the string "200" starts a refresh.
        if ("200".equals(data.getMap().get("reply"))) {
            vm.onBGARefreshLayoutBeginRefreshing(vm.refreshView);
        }
    }

    /** Loads one page and hands its rows to the view model, which turns them into questions. */
    public void refreshHot(String showPerson, String page) {
        refreshHot(showPerson, page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code, int id) {
                vm.refreshView.endRefreshing();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(String response, int id) {
                List<Map<String, Object>> rows = null;
                try {
                    Map<String, Object> reply = new Gson().fromJson(response, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    // A body that is not a JSON map, or a "data" value that is not a list, leaves
                    // rows null, and that null is passed on to the view model as well.
                    rows = (List<Map<String, Object>>) reply.get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vm.dataTransform(rows);
            }
        });
    }

    /** Sends the page request; the callback gets the raw body. */
    public void refreshHot(String showPerson, String page, StringCallback callback) {
        // getActivity() serves as the context, so this works only while the fragment is attached.
        Context context = getActivity();
        // area_id falls back to "-1" when no area is stored, unlike SJExApi.getSP, which gives an
        // empty string.
        OkHttpUtils.get()
                .url(GlobalValues.getAccessUrl() + "Hotchat/index/")
                .headers(SJExApi.getHeaderMap(context))
                .addParams("showPerson", showPerson)
                .addParams("p", page)
                .addParams("area_id", context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("current_id", "-1"))
                .build()
                .execute(callback);
    }
}
