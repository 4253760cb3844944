/*
 * Reads the last known network location and turns it into a country code or a short address by
 * reverse geocoding. Every method catches all exceptions and falls back to null or an empty
 * string. Callers therefore get no error when permission, the provider or the geocoder is
 * unavailable.
 */
package com.fenbevan.android.translator.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.fenbevan.android.translator.kiip.App;

import java.util.Locale;

public class LocationProvider  {
	
	public static Location getLocation(Context context) {
		Location location = null;
		try {
			LocationManager locationManagerService = (LocationManager) context
			.getSystemService(Context.LOCATION_SERVICE);
			// No new fix is requested, so this is null when the network provider has never
			// reported a position.
			location = locationManagerService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);			
		} catch (Exception e) {
		}
		return location;
	}
	
	public static String getCountryCode(Context context) {
		String countryCode = "";
		try {
			Location location = getLocation(context);
			if (location == null)
				return "";
			else {
				Address address = getAddress(location);
				if (address == null) return "";
				countryCode = address.getCountryCode();
			}
		} catch (Exception e) {
		}
		return countryCode;
	}
	
	public static String getAddressString() {
		String address = "";
		try {
			Location location = getLocation(App.getAppContext());
			Address addObj = getAddress(location);
			if (addObj == null)
				address = location.getLatitude() + " " + location.getLongitude();
			else
				address = addObj.getAddressLine(0) + (addObj.getMaxAddressLineIndex() > 0 ? " " + addObj.getAddressLine(1) : "");
		} catch (Exception e) {
		}
		return address;
	}
	
	private static Address getAddress(Location location) {
		Address addressObj = null; 
		if (location == null)
			return null;
		try {
		Geocoder geocoder = new Geocoder(App.getAppContext(), Locale.getDefault());
			// Only one result is requested; an empty list makes get(0) throw, which is caught, and
			// null is returned.
			addressObj = geocoder.getFromLocation(location.getLatitude(),
				location.getLongitude(), /* max results */1).get(0);
		} catch (Exception e) {
		}
		return addressObj;
	}
}
