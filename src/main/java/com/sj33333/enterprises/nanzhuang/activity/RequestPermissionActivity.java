/*
 * Asks the user for phone-state, camera and storage permissions, and closes with RESULT_OK once
 * all three are granted. initData builds the permission list and calls checkPermission, which
 * hides the row of each granted permission and then either finishes or shows the request area.
 * Tapping the open view hides that area and requests every permission through rxPermissions. When
 * the request stream completes, checkPermission runs again, so a partial grant leaves the request
 * area visible with only the missing rows. The close icon finishes without setting a result, and
 * onStop disposes any request still running.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj33333.enterprises.nanzhuang.R;
import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class RequestPermissionActivity extends BaseActivity {
    ImageView mIvClose;
    TextView mTvOpen;
    LinearLayout mLlFirst;
    LinearLayout mLlSecond;
    LinearLayout mLlThird;
    LinearLayout mLlRequest;
    ArrayList<String> permissons;
    Disposable disposable;
    boolean isAllGranted;
    int grantdCount;
    private final String TAG = "RequestPermission";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before the base onCreate runs, so the window starts without a
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListener() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermisson(permissons);
            }
        });
    }

    private void checkPermission(ArrayList<String> permissons) {
        // Reset on every check so that a second pass counts from zero instead of adding to the
        // earlier total.
        grantdCount = 0;
        for (String permisson : permissons) {
            switch (permisson) {
                case Manifest.permission.READ_PHONE_STATE:
                    if (rxPermissions.isGranted(permisson)) {
                        grantdCount++;
                        mLlFirst.setVisibility(View.GONE);
                    }
                    break;
                case Manifest.permission.CAMERA:
                    if (rxPermissions.isGranted(permisson)) {
                        mLlSecond.setVisibility(View.GONE);
                        grantdCount++;
                    }
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (rxPermissions.isGranted(permisson)) {
                        mLlThird.setVisibility(View.GONE);
                        grantdCount++;
                    }
                    break;
            }
        }
        // 3 equals the number of permissions listed in initData, so adding a permission means
        // extending both the switch and this count. For example, with camera and storage granted
        // the count is 2, so the request area stays visible with only the phone-state row shown.
        if (grantdCount == 3) {
            setResult(RESULT_OK);
            finish();
        } else {
            mLlRequest.setVisibility(View.VISIBLE);
        }
    }

    private void requestPermisson(final ArrayList<String> permissons) {
        mLlRequest.setVisibility(View.GONE);
        // requestEach reports each permission separately; onNext ignores those reports, and
        // onComplete re-reads the grant state instead.
        rxPermissions.requestEach(permissons.toArray(new String[permissons.size()]))
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onStop can cancel a request still in progress.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Permission permission) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Runs after every result has arrived, so the grant state it reads is
                        // final.
                        checkPermission(permissons);
                        Log.e("grantedCount", grantdCount + "");
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void initData() {
        permissons = new ArrayList<>();
        isAllGranted = false;
        grantdCount = 0;
        permissons.add(Manifest.permission.READ_PHONE_STATE);
        permissons.add(Manifest.permission.CAMERA);
        permissons.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkPermission(permissons);
    }

    @Override
    protected void initView() {
        mIvClose = find(R.id.iv_close);
        mTvOpen = find(R.id.tv_open);
        mLlFirst = find(R.id.ll_first);
        mLlSecond = find(R.id.ll_second);
        mLlThird = find(R.id.ll_third);
        mLlRequest = find(R.id.ll_request);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_requestpermission;
    }

    @Override
    public void onClick(View v) {

    }
}
