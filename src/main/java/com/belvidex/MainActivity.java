/*
 * Starts the app. An incoming view link is turned into a booking id and the activity is relaunched
 * with it; otherwise the UIKit layer is set up and receives the lifecycle, back, result and
 * permission callbacks. The first resume of each instance also starts the Firebase registration
 * service, gated on foreground state on newer Android versions.
 */
package com.belvidex;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.belvidex.firebase.AppStateDetector;
import com.belvidex.firebase.CabFirebaseRegistrationService;
import com.obbebex.uikit.UIKit;

public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i("DriverApps", "onCreate");

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        boolean isActionView = Intent.ACTION_VIEW.equals(action);
        // Only a view intent that carries a link takes this path, and the link's last path segment
        // is the hash passed to hashToBookingId.
        if (isActionView && data != null)
        {
            String bookingHash = data.getLastPathSegment();

            Log.i("ZZZZZ", "bookingHash = " + bookingHash);
            String bookingId = SplashViewController.hashToBookingId(bookingHash);
            Log.i("ZZZZZ", "bookingId2 = " + bookingId);

            if (bookingId != null)
            {
                // The new intent carries only the booking id extra, with no action or data, so the
                // relaunched activity skips this branch and goes through normal setup.
                Intent newIntent = new Intent(this, MainActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.putExtra("APP_LINK_BOOKING_ID", bookingId);

                // super.onCreate is still required before returning, because Android rejects an
                // activity whose onCreate skips it. finishAffinity then closes this activity and
                // those below it in the task before the fresh start.
                super.onCreate(savedInstanceState);
                MainActivity.this.finishAffinity();
                MainActivity.this.startActivity(newIntent);

                return;
            }
        }

        // A null booking id also lands here, so an unmatched link just opens the app normally. The
        // theme is set before super.onCreate so that it applies when views are created.
        setTheme(R.style.MyTheme);
        super.onCreate(savedInstanceState);

        // Any Throwable from UIKit setup is only printed, and the activity keeps running.
        try
        {
            UIKit.instance();
            UIKit.init(this, savedInstanceState);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void callService()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            //On API 27 and above, only start the service while the app is in the foreground.
            AppStateDetector appStateDetector = AppStateDetector.getInstance();
            if (appStateDetector != null && appStateDetector.isForeground())
            {
                Intent intent = new Intent(this, CabFirebaseRegistrationService.class);
                startService(intent);
            }
        }
        else
        {
            Intent intent = new Intent(this, CabFirebaseRegistrationService.class);
            startService(intent);
        }
    }

    boolean tokenRegistered = false;

    @Override
    protected void onResume()
    {
        Log.i("DriverApps", "onResume");
        super.onResume();
        UIKit.instance().onResume();

        // The flag is set before the call and is kept per instance, so the service is tried once
        // per activity even when the foreground check stops it from starting.
        if (!tokenRegistered)
        {
            tokenRegistered = true;
            callService();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        UIKit.instance().onPause();
    }

    @Override
    public void onBackPressed()
    {
        if (!UIKit.instance().onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        UIKit.instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        UIKit.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
