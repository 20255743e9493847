package com.sj33333.enterprises.nanzhuang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * Keeps one id for this device under "openudid" in the "config" settings, where DeviceUtils reads
 * it: the system's ANDROID_ID when it has a usable one, else a random 64-bit hex number.
 */
public class OpenUDID_manager {
    private static final String PREF_KEY = "openudid";

    /** Creates and stores the id on first use; later calls keep it. */
    public static void sync(Context context) {
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (config.getString(PREF_KEY, null) != null) {
            return;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An emulator's, and a known faulty batch of devices', id is not unique.
        if (id == null || id.length() < 14 || id.equals("9774d56d682e549c")) {
            id = Long.toHexString(new SecureRandom().nextLong());
        }
        config.edit().putString(PREF_KEY, id).commit();
    }
}
