/*
 * Stand-in for the Umeng push SDK (com.umeng.message), a push service that is not rebuilt here. It
 * keeps what the app tells it (started, tags bound) on this device; starting registers the device
 * under a random registration id (the device token the push login sends).
 */
package com.umeng.message;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean started;
    private String registrationId;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        started = true;
        if (registrationId == null) {
            registrationId = Long.toHexString(new java.security.SecureRandom().nextLong())
                    + Long.toHexString(System.nanoTime());
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Null until the app has started the agent. */
    public String getRegistrationId() {
        return registrationId;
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
