package com.belvidex.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvidex.sharedpref.SharedPreferencesHelper;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Fetches the messaging token and stores it, so later requests send it as PushId; then stops.
 */
public class CabFirebaseRegistrationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // On failure nothing is stored, and any token saved earlier stays.
                new SharedPreferencesHelper(this).setGcmToken(task.getResult());
            }
            // Only the start with this startId is ended, so a newer start that is still fetching
            // keeps the service alive.
            stopSelf(startId);
        });
        // The service is not restarted if it is killed; the next start fetches the token again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
