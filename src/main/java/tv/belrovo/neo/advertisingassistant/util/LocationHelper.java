/*
 * Turns the device position into one address string for an activity. startLocationAddress picks
 * GPS, falling back to network; it sends the user to location settings when neither is on, asks
 * for permission when it is missing, and otherwise uses the last known fix or waits for a single
 * update. resolveAddress geocodes that fix and hands the text to the listener on the main thread.
 */
package tv.belrovo.neo.advertisingassistant.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.cenco.lib.common.log.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位并把位置解析成地址
 */
public class LocationHelper {

    /**
     * 打开定位设置的请求码，AssistantActivity 返回时据此重新定位
     */
    public static final int REQUEST_LOCATION_SETTINGS = 1;

    private final Activity mActivity;
    private final LocationManager mLocationManager;
    /**
     * Bound to the main looper, so the listener is always called on the UI thread, whichever
     * thread resolves the address.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface AddressLocationListener {
        void onLocationAddress(String address);
    }

    public LocationHelper(Activity activity) {
        mActivity = activity;
        mLocationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationAddress(final AddressLocationListener listener) {
        String provider = null;
        // GPS is preferred whenever it is enabled; network is only a fallback.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            return;
        }
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Reuses the settings request code for the permission request and returns without a
            // result, so the caller must call this method again once permission is granted.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_SETTINGS);
            return;
        }
        // A cached fix, however old, is used as-is instead of waiting for a new one.
        Location location = mLocationManager.getLastKnownLocation(provider);
        if (location != null) {
            resolveAddress(location, listener);
            return;
        }
        // Only onLocationChanged does anything: the single request ends after one fix, and the
        // status and provider callbacks are ignored.
        mLocationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                resolveAddress(location, listener);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * 地址解析可能联网，放在子线程，结果回到主线程
     */
    private void resolveAddress(final Location location, final AddressLocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(mActivity, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // When there is no result, or an IOException occurs, the listener is never
                    // called, so callers get no failure signal.
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    final String address = toText(addresses.get(0));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocationAddress(address);
                        }
                    });
                } catch (IOException e) {
                    LogUtils.e("location", e.toString());
                }
            }
        }).start();
    }

    private static String toText(Address address) {
        // Prefers the first full address line. Otherwise it joins province, city, district, street
        // and feature name with no separators, skipping nulls, so all-null parts give an empty
        // string.
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getFeatureName()}) {
            if (part != null) {
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
