// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that receives pushes. With no push channel here nothing calls it but the app's own
 * code and tests, which call onMessageReceived / onNewToken directly.
 */
public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; Firebase's service returns its own binder.
        return null;
    }
}
