// Stand-in for Firebase Installations' InstallationTokenResult (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.installations;

/** An installation auth token. */
public abstract class InstallationTokenResult {
    /**
     * Firebase's class also declares token creation and expiration timestamps.
     */
    public abstract String getToken();
}
