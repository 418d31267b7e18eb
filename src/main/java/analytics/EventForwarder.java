/*
 * Forwards each event unchanged to the injected TrackingService, adding the fixed first argument
 * "clx" to every call.
 */
package analytics;

import android.os.Bundle;

import tracking.TrackingService;

public class EventForwarder implements EventSink {
    private final TrackingService logger;

    public EventForwarder(TrackingService logger) {
        this.logger = logger;
    }

    @Override
    public void logEvent(String eventName, Bundle eventParams) {
        logger.logEvent("clx", eventName, eventParams);
    }
}
