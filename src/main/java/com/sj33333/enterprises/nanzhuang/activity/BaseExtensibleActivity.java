/*
 * Sets up each plain activity in onCreate: it records the application context for
 * MyExtensibleSession, opens the private "config" preferences, builds the request header map and
 * takes the shared Retrofit service from Session, then sets the subclass's layout if one is named.
 * Subclasses get these as protected fields, plus thin helpers over Toast, startActivity and
 * finish.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.sj33333.enterprises.nanzhuang.Session;
import com.sj33333.enterprises.nanzhuang.extensible.MyExtensibleSession;
import com.sj33333.enterprises.nanzhuang.extensible.SJExApi;
import com.sj33333.enterprises.nanzhuang.interfaces.SJRetrofit;

import java.util.Map;

/**
 * Base of the plain activities: the "config" preferences, the request headers, the Retrofit service
 * and small navigation helpers. A non-zero getContentViewID() becomes the content view.
 */
public abstract class BaseExtensibleActivity extends Activity {
    protected Context mContext;
    protected SharedPreferences mSPUtils;
    protected SJRetrofit mSJService;
    protected Map<String, String> headersMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        MyExtensibleSession.init(this);
        mSPUtils = getSharedPreferences("config", MODE_PRIVATE);
        // The map is built once here, so a token stored after this activity was created is not in
        // it.
        headersMap = SJExApi.getHeaderMap(this);
        mSJService = Session.sjRetrofit;
        // The default 0 leaves the content view to the subclass.
        if (getContentViewID() != 0) {
            setContentView(getContentViewID());
        }
    }

    protected int getContentViewID() {
        return 0;
    }

    protected void tips(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void goActivity(Intent intent) {
        startActivity(intent);
    }

    protected void goActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void finishActivity() {
        finish();
    }
}
