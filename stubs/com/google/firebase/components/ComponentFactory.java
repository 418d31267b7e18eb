// Stand-in for Firebase components' ComponentFactory (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.components;

/** Makes a component's instance from the container that holds its dependencies. */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
