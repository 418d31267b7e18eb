// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the Firebase SDK is served by no registry reachable here):
// the registration token a device with Play services is given, made here once per app process; no push ever comes.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** The messaging client: getToken's task gives this installation's registration token. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * Random per process; an FCM token comes from Firebase servers and persists across launches.
     */
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "")
            + ":" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
