/*
 * Generates view IDs, using the platform generator from API 17 and otherwise a shared atomic
 * counter.
 */
package com.obbebex.applekit.helper;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdHelper {
	
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static int generateViewId() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Compare-and-set retries under contention; IDs run from 1 up to 0x00FFFFFF and then
			// wrap back to 1.
			for (;;) {
				final int result = sNextGeneratedId.get();
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		} else {
			return View.generateViewId();
		}
	}
	
}
