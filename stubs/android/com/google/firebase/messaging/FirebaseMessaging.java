// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no messaging service here, so the
// token is one made for the install (a random UUID) and kept in SharedPreferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * A stored random UUID, unlike Firebase, which fetches from FCM.
     */
    public synchronized Task<String> getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("com.google.firebase.messaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        Log.i("FirebaseMessaging", "token " + token);
        return Tasks.forResult(token);
    }
}
