/*
 * Reads a position once, at construction: the constructor asks the location service for enabled
 * providers, prefers GPS over network, and keeps that provider's last known fix. The getters turn
 * its latitude or longitude into text, or return an empty string when no provider was enabled or
 * no fix was cached.
 */
package com.blankj.androidframework.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {
	private Location location;

	public LocationUtils(Context context) {
		super();
		initLocation(context);
	}

	private void initLocation(Context context) {
		String locationProvider = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		// GPS is checked first, so when both providers are enabled the network fix is never read.
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		} else {
			return;
		}
		location = locationManager.getLastKnownLocation(locationProvider);
	}

	public String getLatitude() {
		if (location != null) {
			return String.valueOf(location.getLatitude());
		}
		return "";
	}

	public String getLongitude() {
		if (location != null) {
			return String.valueOf(location.getLongitude());
		}
		return "";
	}

}
