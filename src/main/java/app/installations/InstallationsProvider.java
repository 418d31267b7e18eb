/*
 * Exposes an installation's auth token, optionally force-refreshed, and its ID as pending tasks.
 */
package app.installations;

import com.google.firebase.installations.InstallationTokenResult;

import tasks.PendingTask;

public interface InstallationsProvider {
    PendingTask<InstallationTokenResult> getAuthToken(boolean forceRefresh);
    PendingTask<String> getInstallationId();
}
