/*
 * Stand-in for the Umeng push SDK (com.umeng.message), a push service that is not rebuilt here. It
 * keeps what the app tells it (started, tags bound) on this device and has no registration id.
 */
package com.umeng.message;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean started;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /** No push registration happens on this stand-in. */
    public String getRegistrationId() {
        return null;
    }

    /** Binds this device to the tag; only one tag of a prefix is kept. */
    public void bindTag(String prefix, String value) {
        for (String t : new LinkedHashSet<>(tags)) {
            if (t.startsWith(prefix)) {
                tags.remove(t);
            }
        }
        tags.add(prefix + value);
    }

    public Set<String> getTags() {
        return tags;
    }
}
