// Stand-in for the Facebook SDK's CallbackManager (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link).
package com.facebook;

import android.content.Intent;

/** Routes activity results back to the Facebook callbacks registered with it. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            // Handles nothing and answers false, unlike the SDK's manager.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
