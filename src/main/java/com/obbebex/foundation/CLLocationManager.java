/*
 * Maps Android fine-location permission and the system location setting onto authorization and
 * service checks. Every method reads the activity stored in AndroidContext, so that activity must
 * be set first. Setting a delegate also publishes the manager through the static instance field.
 */
package com.obbebex.foundation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

public class CLLocationManager {
    public CLLocationManagerDelegate delegate;
    /**
     * Holds the manager whose delegate was set most recently; it stays null until delegate(...) is
     * called.
     */
    public static CLLocationManager instance;


    public void delegate(CLLocationManagerDelegate _delegate) {
        instance = this;
        delegate = _delegate;
    }

    public void requestAlwaysAuthorization() {
        GlobalFunctions.print("requestAlwaysAuthorization");
        if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, and its outcome reaches the activity's
            // permission-result callback under request code REQUEST_LOCATION; when permission is
            // already granted, nothing is requested.
            ActivityCompat.requestPermissions(AndroidContext.activity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GlobalFunctions.REQUEST_LOCATION);
        }
    }

    public static CLAuthorizationStatus authorizationStatus() {
        if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return CLAuthorizationStatus.authorizedAlways;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {
            // Before API 23, permissions are fixed at install, so a missing grant is reported as
            // denied; from API 23 on, a missing grant falls to notDetermined, because a runtime
            // request can still change it.
            return CLAuthorizationStatus.denied;
        } else {
            return CLAuthorizationStatus.notDetermined;
        }
    }

    public static boolean locationServicesEnabled() {
        Context context = AndroidContext.activity();
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing LOCATION_MODE setting counts as location services being off.
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }else{
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
