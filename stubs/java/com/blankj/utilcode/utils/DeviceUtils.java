/*
 * Stand-in for the old utilcode package (com.blankj.utilcode.utils): the device's model.
 */
package com.blankj.utilcode.utils;

import android.os.Build;

public class DeviceUtils {
    /** Maker and model, e.g. "Xiaomi MI 6", without spaces at the ends. */
    public static String getModel() {
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        return model.toLowerCase().startsWith(maker.toLowerCase()) ? model : (maker + " " + model).trim();
    }
}
