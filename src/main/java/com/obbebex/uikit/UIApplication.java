package com.obbebex.uikit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.AndroidPermissions;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.URL;

public abstract class UIApplication extends Application {

	/**
	 * Set by each constructor call, so shared() returns the most recently constructed instance, or
	 * null before one exists.
	 */
	static UIApplication instance;
	
	public static final Notification.Name ON_LOW_MEMORY_NOTIFICATION = new Notification.Name("onLowMemory");
	public UIApplicationDelegate delegate;
	
    public UIApplication() {
    	instance = this;
    }
    
    public static UIApplication shared() {
    	return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Replaces the handler for all threads: any uncaught throwable is logged by its toString
        // alone, then the process exits with status 2.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable)
            {
                Log.i("UIApplication", "paramThrowable = " + paramThrowable);
                System.exit(2);
            }
        });
    }
    
    
	/**
	 * Acts on the current activity's window only for lightContent; every other style leaves the
	 * window unchanged.
	 */
	@SuppressLint("NewApi") public static void statusBarStyle(UIStatusBarStyle style) {
		if (style == UIStatusBarStyle.lightContent) {
			Window window = AndroidContext.activity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				// Needed for setStatusBarColor to take effect.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        
				// These layout flags let the content draw under the status bar, which is then made
				// transparent.
				window.getDecorView().setSystemUiVisibility(
		        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				
		        window.setStatusBarColor(Color.TRANSPARENT);
			}
		}
	}
 
    /**
     * Always reports Default, whatever statusBarStyle(style) last applied.
     */
    public UIStatusBarStyle statusBarStyle() {
        return UIStatusBarStyle.Default;
    }
    



    
    @Override public void onLowMemory() {
    	super.onLowMemory();
    	NotificationCenter.Default().post_name_object(ON_LOW_MEMORY_NOTIFICATION, null);
    }

	public boolean canOpenURL(URL url) {
		if (url.absoluteString().startsWith("tel://")) {
			return canMakeCall();
		} else {

			return false;
		}
	}

	private boolean canMakeCall() {
		if(!AndroidContext.activity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			// no telephony
			return false;
		}

		if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(AndroidContext.activity(),
					new String[] {Manifest.permission.CALL_PHONE}, GlobalFunctions.REQUEST_CALL_PHONE);
			// ask for the permission to call phone
			return false;
		}

		return true;
	}

	@AndroidPermissions(permissions = Manifest.permission.CALL_PHONE)
	public void openURL(URL url) {
		if (url.absoluteString().startsWith("tel://")) {
			makeCall(url);
		}
	}

	private void makeCall(URL url) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + url.absoluteString().substring(6)));
		if(AndroidContext.activity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			AndroidContext.activity().startActivity(intent);
		}
	}

	/**
	 * Both forwarders require delegate to be set, or they throw NullPointerException.
	 */
	public void applicationWillEnterForeground() {
		delegate.applicationWillEnterForeground(this);
	}

	public void applicationDidEnterBackground() {
		delegate.applicationDidEnterBackground(this);
	}

}
