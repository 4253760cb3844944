/*
 * Resolves the device's last known network-provider location and reverse-geocodes it with Geocoder
 * into a country code or a short address string. getLocation feeds getAddress, and the two public
 * methods format the result. A missing location or a failed geocoder lookup falls back to an empty
 * string or to raw coordinates instead of raising an error.
 */
package com.fenbevan.android.flashcards.ads;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class LocationProvider {

	public static Location getLocation(final Context activity) {
        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Last location reported by the network provider, may be null
        Location recentLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

    	return recentLoc;
	}
	
    /**
     * Any failure, including one thrown by getLocation itself, is caught and turned into an empty
     * string.
     */
    public static String getCountryCode(final Context activity) {
        String countryCode;
        try {
            Location location = getLocation(activity);

            if (location == null) {
                countryCode = "";
            } else {
            	Address address = getAddress(activity,location);

                countryCode = address == null ? "" : address.getCountryCode();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            countryCode = "";
        }
        return countryCode;
    }

    public static String getAddressString(final Context activity) {
        Location location = getLocation(activity);
        Address address = getAddress(activity, location);
        String addressString = address == null ? (location == null ? "" : location.getLatitude() + " " + location.getLongitude())
                : address.getAddressLine(0) + (address.getMaxAddressLineIndex() > 0 ? " " + address.getAddressLine(1) : "");
        return addressString;
    }

    private static Address getAddress(final Context activity, Location location) {
        Address address;
        if (location == null) {
            address = null;
        } else {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            try {
            	List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // An empty result list makes get(0) throw, and the catch below turns that into a
                // null address.
                address = addresses.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                address = null;
            }
        }
        return address;
    }
}
