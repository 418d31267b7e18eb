// Stand-in for Firebase components' ComponentContainer (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.components;

import java.util.Set;

/** Hands a factory the instances it depends on. */
public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> setOf(Class<T> type);
}
