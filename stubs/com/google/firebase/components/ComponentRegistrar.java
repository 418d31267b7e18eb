// Stand-in for Firebase components' ComponentRegistrar (the Firebase SDK is served by no registry reachable here).
package com.google.firebase.components;

import java.util.List;

/** Lists the components a library contributes. */
public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
