// Stand-in for Firebase components' ComponentRegistrarProcessor (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.components;

import java.util.List;

/** Turns a registrar into the components that are registered for it. */
public interface ComponentRegistrarProcessor {
    List<Component<?>> processRegistrar(ComponentRegistrar registrar);
}
