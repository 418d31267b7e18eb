/*
 * Receives TrackingService events and passes each one to one of two sinks. Events whose params
 * have "_o" equal to "clx" go to the clx sink, and all others go to the default sink. Events with
 * no extras or no name are dropped, and an unset sink is skipped.
 */
package app.analytics;

import android.os.Bundle;

import analytics.EventListener;

import logs.CrashLogger;

import tracking.TrackingService;

import java.util.Locale;

class AnalyticsEventRouter implements TrackingService.Listener {
    private EventListener clxSink;
    private EventListener defaultSink;

    private static void dispatchTo(EventListener sink, String name, Bundle bundle) {
        if (sink != null) {
            sink.logEvent(name, bundle);
        }
    }

    private void routeEvent(String eventName, Bundle params) {
        EventListener sink = "clx".equals(params.getString("_o")) ? clxSink : defaultSink;
        dispatchTo(sink, eventName, params);
    }

    @Override
    public void onAnalyticsEvent(int id, Bundle extras) {
        CrashLogger.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id, extras));
        if (extras == null) {
            return;
        }
        String name = extras.getString("name");
        if (name == null) {
            return;
        }
        Bundle params = extras.getBundle("params");
        // Missing params become an empty Bundle, which has no "_o" and so routes to the default
        // sink.
        routeEvent(name, params == null ? new Bundle() : params);
    }

    public void setClxSink(EventListener sink) {
        this.clxSink = sink;
    }

    public void setDefaultSink(EventListener sink) {
        this.defaultSink = sink;
    }
}
