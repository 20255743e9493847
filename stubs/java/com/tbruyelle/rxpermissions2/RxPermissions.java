/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves. It asks Android
 * for the permissions not yet granted, through a headless fragment, and reports the answers.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True once every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> answers) {
                for (Permission p : answers) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                final List<String> missing = new ArrayList<>();
                for (String p : permissions) {
                    if (isGranted(p)) {
                        emitter.onNext(new Permission(p, true, false));
                    } else {
                        missing.add(p);
                    }
                }
                // Below API 23 the permissions not yet granted are reported as denied without
                // asking, whereas RxPermissions reports every permission as granted there.
                if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
                    for (String p : missing) {
                        emitter.onNext(new Permission(p, false, false));
                    }
                    emitter.onComplete();
                    return;
                }
                FragmentManager fm = activity.getFragmentManager();
                AskFragment ask = new AskFragment();
                ask.permissions = missing.toArray(new String[0]);
                ask.emitter = emitter;
                // Each request adds a fresh fragment and removes it after the answer, whereas
                // RxPermissions finds and reuses one fragment under its tag.
                fm.beginTransaction().add(ask, TAG).commitAllowingStateLoss();
            }
        });
    }

    /** Receives Android's answer to the request. */
    public static class AskFragment extends Fragment {
        String[] permissions;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                requestPermissions(permissions, 42);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            for (int i = 0; i < names.length; i++) {
                boolean granted = results[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(names[i], granted,
                        !granted && shouldShowRequestPermissionRationale(names[i])));
            }
            emitter.onComplete();
            permissions = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
