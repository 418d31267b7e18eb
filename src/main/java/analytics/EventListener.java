/*
 * Declares one callback that receives an event name and its parameter bundle.
 */
package analytics;

import android.os.Bundle;

public interface EventListener {
    void logEvent(String eventName, Bundle eventParams);
}
