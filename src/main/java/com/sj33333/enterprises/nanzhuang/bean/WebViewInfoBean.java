/*
 * Builds device, user, location and network reports as JSON strings, and starts screens from JSON
 * or Intent data. Each get method builds a JSONObject with state_code "200" plus its payload. When
 * it cannot, it returns one of the fixed state strings: 204 when there is nothing to report (no
 * stored login, no cached location) and 302 when building the JSON throws. viewMoreNews,
 * handleModules and lookPic turn a JSONObject or an incoming Intent into Intent extras and start
 * MainActivity, WebActivity or PictureSetsActivity. No state is kept between calls apart from the
 * public status strings.
 */
package com.sj33333.enterprises.nanzhuang.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.blankj.androidframework.utils.NetworkUtils;
import com.blankj.utilcode.utils.DeviceUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.sj33333.enterprises.nanzhuang.MainActivity;
import com.sj33333.enterprises.nanzhuang.PictureSetsActivity;
import com.sj33333.enterprises.nanzhuang.activity.WebActivity;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;

import org.json.JSONObject;

public class WebViewInfoBean {

    /**
     * Fixed replies for the non-success paths. They hold state_code as a bare number, while the
     * success objects below put it as the string "200", so a reader of these replies must accept
     * both forms.
     */
    public static String sStatusCode302 = "{\"state_code\":302}";
    public static String sStatusCode200 = "{\"state_code\":200}";
    public static String sStatusCode204 = "{\"state_code\":204}";
    public static String sStatusCode500 = "{\"state_code\":500}";

    /**
     * Returns the installed package's versionCode as text, or an empty string if the lookup
     * throws.
     */
    public static String getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String pn = context.getPackageName();
        try {
            return String.valueOf(pm.getPackageInfo(pn, 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPageInfo() {
        try {
            JSONObject pageInfoJson = new JSONObject();
            pageInfoJson.put("state_code", "200");
            // org.json drops a key when put is given null, so these four calls add nothing and the
            // result is just {"state_code":"200"}.
            pageInfoJson.put("app_id", null);
            pageInfoJson.put("title", null);
            pageInfoJson.put("cover", null);
            pageInfoJson.put("description", null);
            return pageInfoJson.toString();
        } catch (Exception e) {
            return sStatusCode302;
        }
    }

    public static String getDeviceInfo(Context context) {

        try {
            JSONObject deviceInfoJson = new JSONObject();
            deviceInfoJson.put("state_code", "200");
            deviceInfoJson.put("platform", "Android");
            // SDK_INT is the numeric API level, not a release name.
            deviceInfoJson.put("system_version", Build.VERSION.SDK_INT);
            deviceInfoJson.put("device_model", DeviceUtils.getModel());
            // Width and height in pixels joined by an underscore, e.g. "1080_1920".
            deviceInfoJson.put("dimensions", ScreenUtils.getScreenWidth(context) + "_" + ScreenUtils.getScreenHeight(context));

            return deviceInfoJson.toString();
        } catch (Exception e) {
            return sStatusCode302;
        }

    }

    public static String getUserInfo(Context context) {

        // An empty stored loginInfo gives 204 without any parsing.
        String loginInfo = SJExApi.getSP(context, "loginInfo");
        if (loginInfo.isEmpty()) {
            Log.e("getUserInfo", "204");
            return sStatusCode204;
        }
        try {
            JSONObject userInfoJson = new JSONObject();
            // A stored value that is not a JSON object throws here and yields 302; a valid one is
            // nested whole under userInfo.
            JSONObject loginJson = new JSONObject(loginInfo);

            userInfoJson.put("state_code", "200");
            userInfoJson.put("userInfo", loginJson);
            Log.e("getUserInfo", "200" + userInfoJson.toString());
            return userInfoJson.toString();
        } catch (Exception e) {
            Log.e("getUserInfo", "302");
            return sStatusCode302;
        }
    }

    public static String getLatAndLng(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Only the network provider's cached fix is read and no new fix is requested, so an empty
        // cache gives 204.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location != null) {
            try {
                JSONObject latLngJson = new JSONObject();
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                latLngJson.put("state_code", "200");
                latLngJson.put("lat", latitude);
                latLngJson.put("lng", longitude);
                // address is always an empty string, and lat and lng go in as numbers.
                latLngJson.put("address", "");

                return latLngJson.toString();
            } catch (Exception e) {

                return sStatusCode302;
            }

        } else {
            return sStatusCode204;
        }

    }

    public static String getNetworkType(Context context) {
        try {
            JSONObject networkJson = new JSONObject();
            networkJson.put("state_code", "200");
            // Codes 0 to 4 map to none, wifi, 2g, 3g and 4g, and any other code also reports none.
            switch (NetworkUtils.getCurNetworkType(context)) {
                case 0:
                    networkJson.put("network_type", "none");
                    break;
                case 1:
                    networkJson.put("network_type", "wifi");
                    break;
                case 2:
                    networkJson.put("network_type", "2g");
                    break;
                case 3:
                    networkJson.put("network_type", "3g");
                    break;
                case 4:
                    networkJson.put("network_type", "4g");
                    break;

                default:
                    networkJson.put("network_type", "none");

            }
            return networkJson.toString();
        } catch (Exception e) {
            return sStatusCode302;
        }

    }

    /**
     * Starts MainActivity from category data in one of two shapes, chosen by level. Nothing starts
     * when the required keys are missing, and any exception is only logged.
     */
    public static void viewMoreNews(Context context, JSONObject info) {

        try {
            Intent intent = new Intent(context, MainActivity.class);

            // equals(0) matches only a level parsed as the integer 0, so a string "0" goes to the
            // else branch. On this branch only pid is passed, and only when it is present.
            if (info.has("level") && info.get("level").equals(0)) {

                if (info.has("pid")) {
                    intent.putExtra("pid", info.get("pid").toString());
                    context.startActivity(intent);
                }

            } else {

                if (info.has("cat_name")) {
                    intent.putExtra("title", info.get("cat_name").toString());
                }

                if (info.has("level")) {
                    intent.putExtra("level", info.get("level").toString());
                }

                // Both pid and id are needed. pid is compared as text, so a numeric 0 also counts:
                // {"pid":0,"id":12} sends isHome=1 and pid=12, while {"pid":5,"id":12} sends pid=5
                // and homeid=12.
                if (info.has("pid") && info.has("id")) {


                    String pid = info.get("pid").toString();
                    String id = info.get("id").toString();
                    if (pid.equals("0")) {
                        intent.putExtra("isHome", "1");
                        intent.putExtra("pid", id);
                    } else {
                        intent.putExtra("pid", pid);
                        intent.putExtra("homeid", id);
                    }


                    context.startActivity(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Launches a screen chosen by module and fills its extras from data. A null module throws in
     * the switch and, like every other exception here, is only logged; an unknown module starts
     * nothing.
     */
    public static void handleModules(Context context, String module, JSONObject data) {
        try {
            Intent intent;
            // Empty-string fallbacks, used only by the pdf and webview cases.
            String newsId = data.has("id") ? data.get("id").toString() : "";
            String title = data.has("title") ? data.get("title").toString() : "";
            String type = data.has("type") ? data.get("type").toString() : "";
            String cover = data.has("cover") ? data.get("cover").toString() : "";
            switch (module) {
                case "pdf":
                    // All six extras are set first, so each exists even if only as "". The
                    // has-checked puts after them write the same values again, except that data's
                    // own module replaces the module argument.
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("news_id", newsId);
                    intent.putExtra("title", title);
                    intent.putExtra("type", type);
                    intent.putExtra("cover", cover);
                    intent.putExtra("module", module);
                    intent.putExtra("url", data.has("url") ? data.get("url").toString() : "");

                    if (data.has("id")) {
                        intent.putExtra("news_id", data.get("id").toString());
                    }

                    if (data.has("title")) {
                        intent.putExtra("title", data.get("title").toString());
                    }
                    if (data.has("type")) {
                        intent.putExtra("type", data.get("type").toString());
                    }
                    if (data.has("cover")) {
                        intent.putExtra("cover", data.get("cover").toString());
                    }

                    if (data.has("module")) {
                        intent.putExtra("module", data.get("module").toString());
                    }

                    if (data.has("url")) {
                        intent.putExtra("url", data.get("url").toString());
                    }

                    context.startActivity(intent);

                    break;
                case "video":
                case "album":
                    // Only keys present in data become extras, so the receiver sees null rather
                    // than "" for the others, and the module argument itself is not passed.
                    intent = new Intent(context, PictureSetsActivity.class);
                    if (data.has("id")) {
                        intent.putExtra("news_id", data.get("id").toString());
                    }

                    if (data.has("title")) {
                        intent.putExtra("title", data.get("title").toString());
                    }
                    if (data.has("type")) {
                        intent.putExtra("type", data.get("type").toString());
                    }
                    if (data.has("cover")) {
                        intent.putExtra("cover", data.get("cover").toString());
                    }

                    if (data.has("module")) {
                        intent.putExtra("module", data.get("module").toString());
                    }

                    if (data.has("url")) {
                        intent.putExtra("url", data.get("url").toString());
                    }

                    context.startActivity(intent);
                    break;
                case "news":
                    // Same key-by-key copy as the video case but into WebActivity: unlike pdf and
                    // webview there are no empty defaults, and the module argument is not passed.
                    intent = new Intent(context, WebActivity.class);
                    if (data.has("id")) {
                        intent.putExtra("news_id", data.get("id").toString());
                    }

                    if (data.has("title")) {
                        intent.putExtra("title", data.get("title").toString());
                    }
                    if (data.has("type")) {
                        intent.putExtra("type", data.get("type").toString());
                    }
                    if (data.has("cover")) {
                        intent.putExtra("cover", data.get("cover").toString());
                    }

                    if (data.has("module")) {
                        intent.putExtra("module", data.get("module").toString());
                    }

                    if (data.has("url")) {
                        intent.putExtra("url", data.get("url").toString());
                    }

                    context.startActivity(intent);
                    break;
                case "webview":
                    // Identical to the pdf case: defaults first, then data's values, with data's
                    // module taking the place of the argument.
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("news_id", newsId);
                    intent.putExtra("title", title);
                    intent.putExtra("type", type);
                    intent.putExtra("cover", cover);
                    intent.putExtra("module", module);
                    intent.putExtra("url", data.has("url") ? data.get("url").toString() : "");

                    if (data.has("id")) {
                        intent.putExtra("news_id", data.get("id").toString());
                    }

                    if (data.has("title")) {
                        intent.putExtra("title", data.get("title").toString());
                    }
                    if (data.has("type")) {
                        intent.putExtra("type", data.get("type").toString());
                    }
                    if (data.has("cover")) {
                        intent.putExtra("cover", data.get("cover").toString());
                    }

                    if (data.has("module")) {
                        intent.putExtra("module", data.get("module").toString());
                    }

                    if (data.has("url")) {
                        intent.putExtra("url", data.get("url").toString());
                    }
                    context.startActivity(intent);
                    break;

                default:
                    break;

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies news_id, title, type and cover from the incoming intent to a new PictureSetsActivity
     * intent, using "" for any that are missing; other extras such as url and module are not
     * forwarded.
     */
    public static void lookPic(Activity activity, Intent from) {
        String newsId = from.hasExtra("news_id") ? from.getStringExtra("news_id") : "";
        String title = from.hasExtra("title") ? from.getStringExtra("title") : "";
        String type = from.hasExtra("type") ? from.getStringExtra("type") : "";
        String cover = from.hasExtra("cover") ? from.getStringExtra("cover") : "";

        Intent intent = new Intent(activity, PictureSetsActivity.class);
        intent.putExtra("news_id", newsId);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("cover", cover);
        activity.startActivity(intent);

    }
}
