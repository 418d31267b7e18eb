/*
 * Holds one shared state value and fans changes out to registered listeners. Tracking starts when
 * the first listener arrives and stops when the last one leaves. Subclasses provide the initial
 * state and the start and stop hooks, and they push updates through setState. addListener,
 * removeListener and setState all run under one lock.
 */
package app.constraint;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import listener.StateListener;
import logging.LogWriter;
import tasks.TaskRunner;

public abstract class ConstraintTracker<T> {
    private static final String TAG = LogWriter.createTag("ConstraintTracker");

    private final Object lock = new Object();
    protected final Context appContext;
    protected final TaskRunner taskExecutor;
    /**
     * The set keeps insertion order, so snapshots notify listeners in registration order; adding a
     * listener that is already present does nothing.
     */
    private final Set<StateListener<T>> listeners = new LinkedHashSet<>();
    T state;

    ConstraintTracker(Context context, TaskRunner executor) {
        this.appContext = context.getApplicationContext();
        this.taskExecutor = executor;
    }

    public void addListener(StateListener<T> listener) {
        synchronized (this.lock) {
            if (this.listeners.add(listener)) {
                // When the first listener arrives, the state is read fresh before startTracking,
                // so the listener below gets a current value rather than one left from an earlier
                // tracking period.
                if (this.listeners.size() == 1) {
                    this.state = getInitialState();
                    LogWriter.getInstance().log(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), this.state));
                    startTracking();
                }
                // This runs on the caller's thread while the lock is held, so each newly added
                // listener receives the current state immediately.
                listener.onStateChanged(this.state);
            }
        }
    }

    public void removeListener(StateListener<T> listener) {
        synchronized (this.lock) {
            if (this.listeners.remove(listener) && this.listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public void setState(final T newState) {
        synchronized (this.lock) {
            // The reference check comes first, then equals: both null means no change, and a
            // change to or from null counts as a change.
            if (this.state != newState && (this.state == null || !this.state.equals(newState))) {
                this.state = newState;
                // Listeners are notified on the executor from a snapshot of the current set
                final List<StateListener<T>> listenersList = new ArrayList<>(this.listeners);
                this.taskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (StateListener<T> listener : listenersList) {
                            listener.onStateChanged(ConstraintTracker.this.state);
                        }
                    }
                });
            }
        }
    }

    public abstract T getInitialState();

    public abstract void startTracking();

    public abstract void stopTracking();
}
