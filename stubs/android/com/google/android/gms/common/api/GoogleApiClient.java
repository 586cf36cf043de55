// Stand-in for Google Play services' GoogleApiClient: no Play services program here, so connect()
// always succeeds, reporting onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Api> apis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = b.callbacks;
        apis = b.apis;
    }

    public Context getContext() { return context; }
    public boolean isConnected() { return state == CONNECTED; }
    public boolean isConnecting() { return state == CONNECTING; }

    public void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        handler.post(() -> {
            if (state != CONNECTING) return;
            state = CONNECTED;
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
        for (Api api : apis) api.disconnected(this);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) { this.context = context; }
        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); return this; }
        // Never called back: connecting cannot fail without a Play services program to fail.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }
        public Builder addApi(Api api) { apis.add(api); return this; }
        /**
         * Builds even with no API added, unlike Play services, whose build() rejects a builder on
         * which addApi was never called.
         */
        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
