/*
 * Immutable holder of five int settings, each set once by the constructor and read straight from
 * its public final field.
 */
package com.belvidex.common;

/**
 * The push-notification preferences as stored by SharedPreferencesHelper.
 */
public class NotificationSetting {
	public final int onFlag;
	public final int sound;
	public final int vibrate;
	public final int bookingStatus;
	public final int rating;

	public NotificationSetting(int onFlag, int sound, int vibrate, int bookingStatus, int rating) {
		this.onFlag = onFlag;
		this.sound = sound;
		this.vibrate = vibrate;
		this.bookingStatus = bookingStatus;
		this.rating = rating;
	}
}
