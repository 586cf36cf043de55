/*
 * Obtains device locations from the fused location API of a GoogleApiClient and passes them, or
 * errors, to a LocationServiceBrokerCallback. start checks that a GPS or network provider is on,
 * stores two mode flags, connects and may arm a timeout. onConnected then either delivers a recent
 * cached fix or requests updates through LISTENER. Each fix goes through deliverLocation, which
 * reads those flags to decide whether to cancel the timeout, drop updates or disconnect.
 */
package com.belvidex.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;

public class LocationServiceBroker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Update rate for REQUEST in milliseconds: about every 2 seconds, and never faster than every
	 * 1 second.
	 */
	private static final long LOCATION_REQUEST_FASTEST_INTERVAL = 1 * 1000;
	private static final long LOCATION_REQUEST_INTERVAL = 2 * 1000;
	/**
	 * Largest accuracy radius, in meters, at which the cached last location is still reused in
	 * onConnected.
	 */
	private static final float ACCURACY_THRESHOLD = 200;
	/**
	 * This is negative so that adding it to the current time with Calendar.add gives a cutoff two
	 * minutes in the past.
	 */
	private static final int TIME_THRESHOLD_MINUTE = -2;

	private static final LocationRequest REQUEST =
			LocationRequest.create()
					.setInterval(LOCATION_REQUEST_INTERVAL)
					.setFastestInterval(LOCATION_REQUEST_FASTEST_INTERVAL)
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private Context context;
	private LocationServiceBrokerCallback caller;
	private LocationManager locationManager;
	private GoogleApiClient gClient;
	private boolean keepClientLive = false;
	private boolean keepLocationUpdates = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the broker, so the
	 * timeout runs on that thread.
	 */
	private Handler stopHandler = new Handler();
	/**
	 * Armed by start and cancelled by stop or deliverLocation. If it runs, no fix came in time, so
	 * it drops continuous updates, disconnects and reports TIMED_OUT.
	 */
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			if (gClient != null && gClient.isConnected()) {
				if (keepLocationUpdates) {
					LocationServices.FusedLocationApi.removeLocationUpdates(gClient, LISTENER);
				}
				gClient.disconnect();
			}
			caller.onError(LocationServiceErrorType.TIMED_OUT, "GPS times out");
		}
	};

	private final LocationListener LISTENER = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliverLocation(location);
		}
	};

	/**
	 * A null caller throws at once, because every later error is sent to it. A null context is
	 * instead reported through caller.onError by initBroker.
	 */
	public LocationServiceBroker(Context context, LocationServiceBrokerCallback caller) throws Exception {
		if (caller == null) {
			throw new Exception("Caller cannot be null");
		}
		this.context = context;
		this.caller = caller;
		initBroker();
	}

	private void initBroker() {
		// With a null context this returns before the manager or client is created, so both stay
		// null.
		if (context == null) {
			caller.onError(LocationServiceErrorType.DEFAULT, "Context cannot be null");
			return;
		}
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		if (gClient == null) {
			gClient = new GoogleApiClient.Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
	}

	/**
	 * Method to initiate start location update
	 * @param keepClientLive - True if we want to keep Google API Client alive to monitor ongoing trip
	 *                       False otherwise
	 * @param timeInMilli - time in milliseconds to stop the first location update. -1 represents no timeout
	 */
	public void start(long timeInMilli, boolean keepClientLive, boolean keepLocationUpdateFlag) {
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isGpsEnabled || isNetworkEnabled) {
			this.keepClientLive = keepClientLive;
			this.keepLocationUpdates = keepLocationUpdateFlag;
			gClient.connect();
			// Any negative time arms no timeout, and zero posts it to run almost at once.
			if (timeInMilli >= 0) {
				stopHandler.postDelayed(stopRunnable, timeInMilli);
			}
		} else {
			caller.onError(LocationServiceErrorType.LOCATION_SERVICES_DISABLED, "");
		}
	}

	/**
	 * Can be used to stop the location monitoring by GoogleApiClient even if @param keepClientLive
	 * has been set to true
	 */
	public void stop() {
		// The pending timeout is cancelled first so that it cannot report TIMED_OUT after a
		// deliberate stop. The rest is skipped when the client is already disconnected, so
		// repeated calls are harmless.
		stopHandler.removeCallbacks(stopRunnable);
		if (gClient.isConnected() || gClient.isConnecting()) {
			if (keepLocationUpdates) {
				LocationServices.FusedLocationApi.removeLocationUpdates(gClient, LISTENER);
			}
			gClient.disconnect();
		}
	}

	private void deliverLocation(Location loc) {
		// With keepClientLive false, one fix ends the session: updates are dropped, and stop
		// cancels the timeout and disconnects. With it true, only the timeout is cancelled and the
		// client stays connected; updates keep coming only if keepLocationUpdates is also true.
		if (!keepClientLive) {
			LocationServices.FusedLocationApi.removeLocationUpdates(gClient, LISTENER);
			stop();
		} else {
			stopHandler.removeCallbacks(stopRunnable);
			if (!keepLocationUpdates && gClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(gClient, LISTENER);
			}
		}
		caller.onLocationUpdate(loc);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Either fine or coarse permission is enough. With neither, the error is reported and the
		// connected client is left as it is.
		if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
				(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			caller.onError(LocationServiceErrorType.PERMISSION_REQUIRED, "");
			return;
		}
		boolean isStaleLocation = true;
		Location lastLoc = LocationServices.FusedLocationApi.getLastLocation(gClient);
		if (lastLoc != null) {
			Calendar beforeTwoMinCal = Calendar.getInstance();
			beforeTwoMinCal.add(Calendar.MINUTE, TIME_THRESHOLD_MINUTE);

			Calendar lastLocTime = Calendar.getInstance();
			lastLocTime.setTimeInMillis(lastLoc.getTime());

			// Example: a fix 90 seconds old with accuracy 50 meters is accepted. A fix 3 minutes
			// old, or one with accuracy 250 or 0, is not.
			float loc_acc = lastLoc.getAccuracy();

			/**
			 * Previous location is taken if it's not older than two minutes, its accuracy is not zero
			 * and its accuracy is not greater than ACCURACY_THRESHOLD
			 */
			if (lastLocTime.after(beforeTwoMinCal) && loc_acc != 0 &&
					loc_acc <= ACCURACY_THRESHOLD) {
				// The cached fix is delivered before updates are requested; in one-shot mode this
				// call has already disconnected the client, so updates are asked for only while it
				// is still connected.
				deliverLocation(lastLoc);
				if (keepLocationUpdates && gClient.isConnected()) {
					LocationServices.FusedLocationApi.requestLocationUpdates(gClient, REQUEST, LISTENER);
				}
				isStaleLocation = false;
			}
		}
		if (isStaleLocation) {
			LocationServices.FusedLocationApi.requestLocationUpdates(gClient, REQUEST, LISTENER);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		caller.onError(LocationServiceErrorType.DEFAULT, "Error: onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		caller.onError(LocationServiceErrorType.DEFAULT, "Error: onConnectionFailed.\n" + connectionResult.getErrorMessage());
	}
}
