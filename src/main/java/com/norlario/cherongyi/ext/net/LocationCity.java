package com.norlario.cherongyi.ext.net;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * The current city from the platform: the newest last known location of any enabled provider,
 * named by the Geocoder. The name comes in the short form the city table uses ("北京", not
 * "北京市"). Geocoding blocks, so it runs on a worker thread; the answer arrives on the main thread.
 */
public class LocationCity {

    public interface OnCityResultListener {
        void onCityResult(String city);

        void error();
    }

    public static void getCity(final Activity activity, final OnCityResultListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String city = shortName(locate(activity));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (city.isEmpty()) {
                            listener.error();
                        } else {
                            listener.onCityResult(city);
                        }
                    }
                });
            }
        }).start();
    }

    private static String locate(Activity activity) {
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null) {
                return null;
            }
            List<Address> list = new Geocoder(activity, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // Municipalities such as 北京 may come with the city only as the admin area.
            Address address = list.get(0);
            return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
        } catch (Exception e) {
            // No permission, no provider, or no geocoding service.
            return null;
        }
    }

    private static String shortName(String city) {
        if (city == null) {
            return "";
        }
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
