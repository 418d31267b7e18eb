// Stand-in for Firebase Cloud Messaging's threads.ThreadPriority (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.messaging.threads;

/** How urgent a pool's threads are. */
public enum ThreadPriority {
    LOW_POWER,
    HIGH_SPEED
}
