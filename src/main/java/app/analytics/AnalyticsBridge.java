/*
 * Connects a deferred TrackingService to breadcrumb handlers and event logging, and switches sinks
 * once the service arrives. Until then, events go to the sink given at construction and handlers
 * go to the given crumb source; handlers are also queued while that source is a NoOpCrumbSource.
 * When the service becomes available, a router is registered under the "clx" origin, or under
 * "crash" if that fails. On success the queued handlers are replayed onto a new
 * BreadcrumbEventListener and events switch to a BlockingEventSink with a 500 ms timeout. The
 * getters return lambdas that read the current sink on every call, so callers keep working across
 * the swap.
 */
package app.analytics;

import android.os.Bundle;

import analytics.BlockingEventSink;
import analytics.BreadcrumbEventListener;
import analytics.EventForwarder;
import analytics.EventSink;
import analytics.UnavailableEventSink;

import breadcrumbs.CrumbHandler;
import breadcrumbs.CrumbSource;
import breadcrumbs.NoOpCrumbSource;

import inject.DeferredValue;
import inject.ValueProvider;

import logs.CrashLogger;

import tracking.TrackingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsBridge {
    private final DeferredValue<TrackingService> analyticsProvider;
    /**
     * Guarded by this, and only filled while the no-op crumb source is active.
     */
    private final List<CrumbHandler> pendingListeners;
    private volatile CrumbSource eventSink;
    private volatile EventSink eventLogger;

    public AnalyticsBridge(DeferredValue<TrackingService> provider, CrumbSource sink, EventSink logger) {
        this.analyticsProvider = provider;
        this.eventSink = sink;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = logger;
        // Subscribes for the service; the sinks above stay in use until onConnectorAvailable swaps
        // them.
        this.registerListener();
    }

    public AnalyticsBridge(DeferredValue<TrackingService> provider) {
        this(provider, new NoOpCrumbSource(), new UnavailableEventSink());
    }

    private void registerListener() {
        this.analyticsProvider.whenAvailable((connector) -> {
            this.onConnectorAvailable(connector);
        });
    }

    private void forwardEvent(String name, Bundle bundle) {
        this.eventLogger.logEvent(name, bundle);
    }

    private void attachListener(CrumbHandler listener) {
        synchronized(this) {
            // The handler is still passed to the no-op source, and keeping it here lets it be
            // registered again on the real sink later.
            if (this.eventSink instanceof NoOpCrumbSource) {
                this.pendingListeners.add(listener);
            }

            this.eventSink.registerHandler(listener);
        }
    }

    private void onConnectorAvailable(ValueProvider connector) {
        CrashLogger.getLogger().debug("AnalyticsConnector now available.");
        TrackingService analytics = (TrackingService) connector.get();
        EventForwarder forwarder = new EventForwarder(analytics);
        AnalyticsEventRouter router = new AnalyticsEventRouter();
        // A null registration leaves the current sinks in place.
        if (registerCrashlyticsListener(analytics, router) != null) {
            CrashLogger.getLogger().debug("Registered Firebase Analytics listener.");
            BreadcrumbEventListener newSink = new BreadcrumbEventListener();
            BlockingEventSink newLogger = new BlockingEventSink(forwarder, 500, TimeUnit.MILLISECONDS);
            // Uses the same lock as attachListener, so a handler added at the same time is either
            // queued before the replay or sees the new sink after it.
            synchronized(this) {
                for (CrumbHandler listener : this.pendingListeners) {
                    newSink.registerHandler(listener);
                }

                router.setDefaultSink(newSink);
                router.setClxSink(newLogger);
                this.eventSink = newSink;
                this.eventLogger = newLogger;
            }
        } else {
            CrashLogger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }

    }

    private static TrackingService.Registration registerCrashlyticsListener(TrackingService analytics, AnalyticsEventRouter router) {
        TrackingService.Registration reg = analytics.registerListener("clx", router);
        if (reg == null) {
            CrashLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            reg = analytics.registerListener("crash", router);
            if (reg != null) {
                CrashLogger.getLogger().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return reg;
    }

    public EventSink getEventLogger() {
        return (name, bundle) -> {
            this.forwardEvent(name, bundle);
        };
    }

    public CrumbSource getEventSink() {
        return (listener) -> {
            this.attachListener(listener);
        };
    }
}
