/*
 * Stores a token and five notification flags in one private SharedPreferences file, or in a store
 * the caller supplies. Keys that were never written read back as an empty string or 0.
 */
package com.belvidex.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvidex.common.NotificationSetting;

public class SharedPreferencesHelper {

	public static final String SHARED_PREFERENCES_NAME = "13cabsDriver";
	private static final String PROPERTY_GCM_TOKEN = "gcm_token";
	private static final String PROPERTY_NOTIFICATION_ON_FLAG = "notification_on_flag";
	private static final String PROPERTY_NOTIFICATION_SOUND = "notification_sound";
	private static final String PROPERTY_NOTIFICATION_VIBRATE = "notification_vibrate";
	private static final String PROPERTY_NOTIFICATION_BOOKING_STATUS = "notification_bkg_status";
	private static final String PROPERTY_NOTIFICATION_RATING = "notification_rating";

	private SharedPreferences mSharedPreferences;

	/**
	 * Wraps the given store as it is, without opening the named file.
	 */
	public SharedPreferencesHelper(SharedPreferences preferences) {
		mSharedPreferences = preferences;
	}

	public SharedPreferencesHelper(Context context) {
		mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getGcmToken() {
		return mSharedPreferences.getString(PROPERTY_GCM_TOKEN, "");
	}

	/**
	 * Each flag defaults to 0 when never written. The five ints are passed in the key order shown,
	 * which must line up with the NotificationSetting constructor parameters.
	 */
	public NotificationSetting getNotificationSetting() {
		return new NotificationSetting(
				mSharedPreferences.getInt(PROPERTY_NOTIFICATION_ON_FLAG, 0),
				mSharedPreferences.getInt(PROPERTY_NOTIFICATION_SOUND, 0),
				mSharedPreferences.getInt(PROPERTY_NOTIFICATION_VIBRATE, 0),
				mSharedPreferences.getInt(PROPERTY_NOTIFICATION_BOOKING_STATUS, 0),
				mSharedPreferences.getInt(PROPERTY_NOTIFICATION_RATING, 0)
		);
	}

	public void setGcmToken(String token) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(PROPERTY_GCM_TOKEN, token);
		// apply updates the in-memory values at once and writes to disk in the background, without
		// reporting failure.
		editor.apply();
	}
}
