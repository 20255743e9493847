/*
 * About screen whose ViewModelAbout view model draws the page and calls checkUpdate. The check
 * runs a blocking Model request on a new worker thread against the push host, then hands the reply
 * to the main thread. There, a status of 1 opens the update dialog; any other status shows the
 * info text when present.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.view.View;

import com.sj33333.enterprises.nanzhuang.RootActivity;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.models.GlobalValues;
import com.sj33333.enterprises.nanzhuang.models.Model;
import com.sj33333.enterprises.nanzhuang.models.PostData;
import com.sj33333.enterprises.nanzhuang.utils.DeviceUtils;

/**
 * The about screen (ViewModelAbout): the version, the help pages and the update check.
 */
public class AboutActivity extends RootActivity {

    private ViewModelAbout vm;

    @Override
    protected View getContentView() {
        vm = new ViewModelAbout(this);
        return vm.getView();
    }

    /**
     * Asks the update server, as the home screen does; a newer version is offered through
     * popUpdate, otherwise the server's answer is shown.
     */
    public void checkUpdate() {
        // Model.select blocks, so the request runs on its own thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Model model = new Model(AboutActivity.this, true);
                // Sends the request to GlobalValues.pushHost instead of the default access URL,
                // with the installed version code as versionCode.
                model.setAccessURL(GlobalValues.pushHost);
                model.select(new PostData()
                        .add("m", "Public")
                        .add("a", "checkUpdate")
                        .add("appkey", "YOUR_APP_KEY")
                        .add("versionCode", DeviceUtils.getVersionCode(AboutActivity.this) + ""));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf accepts a status given as a number or as a string; a null
                        // status becomes "null" and goes to the other branch.
                        if (String.valueOf(model.get("status")).equals("1")) {
                            vm.popUpdate(model.get("info").toString(), model.get("downurls").toString());
                        } else if (model.get("info") != null) {
                            SJExApi.toast(AboutActivity.this, model.get("info").toString());
                        }
                    }
                });
            }
        }).start();
    }
}
