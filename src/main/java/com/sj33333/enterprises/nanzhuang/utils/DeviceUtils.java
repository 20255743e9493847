/*
 * Device and app helpers: app version lookup, showing and hiding the soft keyboard, the active
 * network's type name, and a device id built from hashes of the telephony ids and ANDROID_ID.
 * readUUID and getOpenUUID first look for "openudid" in the private "config" preferences. Only
 * when that key is absent do they compute an id, through getUUID (cached for the process) or
 * getUUIDEx (recomputed on every call).
 */
package com.sj33333.enterprises.nanzhuang.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings.Secure;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

public class DeviceUtils {

	/**
	 * Holds the first non-empty id from getUUID for the life of the process. An empty result is
	 * never stored, so a later call made after the permission is granted can still compute an id.
	 */
	private static String cachedUUID;
	
	/**
	 * 读取终端信息
	 *
	 * @return
	 */
	public static PackageInfo readAPPInfo(Context context) {
		// Returns null if the package is not found; getVersionName and getVersionCode turn that
		// into null and -1.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * 获取版本号
	 *
	 * @param context 上下文
	 * @return 结果
	 */
	public static String getVersionName(Context context) {
		return readAPPInfo(context) != null ? readAPPInfo(context).versionName : null;
	}

	/**
	 * 获取版本编号
	 *
	 * @param context 上下文
	 * @return 结果
	 */
	public static int getVersionCode(Context context) {
		return readAPPInfo(context) != null ? readAPPInfo(context).versionCode : -1;
	}

	/**
	 * 读取设备UUID
	 *
	 * @param context
	 * @return
	 */
	public static String readUUID(Context context) {
		SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String openUDID = config.getString("openudid", null);
		if (openUDID == null) {
			openUDID = getUUID(context);
		}
		return openUDID;
	}

	public static void KeyBoardCancel(Context context) {
		// context must be an Activity, otherwise the cast throws ClassCastException. peekDecorView
		// returns null before the window's decor view exists, and in that case nothing is hidden.
		Activity activity = (Activity) context;
		//关闭软键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Toggles rather than forces the keyboard, so calling this while the keyboard is already
	 * visible hides it.
	 */
	public static void KeyBoardShow(Context context) {
		//打开软键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		//显示或者隐藏输入法
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public static String getNetworkType(Context context) {
		// Returns "none" when there is no active, available network. A type name equal to WIFI in
		// any letter case becomes "WIFI", and any other name, such as "MOBILE", is returned as
		// reported.
		String strNetworkType = "none";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			String name = networkInfo.getTypeName();
			strNetworkType = name;
			if (name.toUpperCase().equals("WIFI")) {
				strNetworkType = "WIFI";
			} else {
				strNetworkType = name;
			}
		}
		return strNetworkType;
	}

	// 获取UUID
	public static String getOpenUUID(Context context) {
		SharedPreferences config = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String openUDID = config.getString("openudid", null);
		if (openUDID == null) {
			openUDID = getUUIDEx(context);
		}
		return openUDID;
	}

	private static String getUUIDEx(Context context) {
		String uuid = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// 没有读取手机状态的权限时直接返回空串
			return uuid;
		}
		// Appending "" turns a null identifier into the text "null", so it can still be hashed.
		final String tmDevice = tm.getDeviceId() + "";
		final String tmSerial = tm.getSimSerialNumber() + "";
		final String androidId = Secure.getString(
				context.getContentResolver(), Secure.ANDROID_ID) + "";
		long androidIdHash = androidId.hashCode();
		long deviceIdHash = tmDevice.hashCode();
		long serialHash = tmSerial.hashCode();
		// The UUID's high 64 bits come from the ANDROID_ID hash, and the low 64 bits combine the
		// device-id hash with the SIM-serial hash.
		long d = (deviceIdHash << 32) | serialHash;
		uuid = new UUID(androidIdHash, d).toString();
		Log.d("debug", "uuid=" + uuid);
		return uuid;
	}

	/**
	 * Same formula as getUUIDEx, and like it "" without READ_PHONE_STATE; the first id is cached
	 * in cachedUUID and returned unchanged afterwards.
	 */
	public static String getUUID(Context context) {
		if(TextUtils.isEmpty(cachedUUID)) {
			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice = tm.getDeviceId() + "";
			final String tmSerial = tm.getSimSerialNumber() + "";
			final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID) + "";
			// The cast to long comes before the shift, so the device hash moves into the upper 32
			// bits; an int shifted by 32 would be unchanged.
			long d = ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode();
			String uuid = new UUID(androidId.hashCode(), d).toString();
			Log.i("DeviceUtils", "设备id：" + uuid);
			cachedUUID = uuid;
			return uuid;
		}else{
			return cachedUUID;
		}
	}
}
