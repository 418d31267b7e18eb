/*
 * Collects Disposables so they can all be disposed together, with thread-safe add and removal. The
 * volatile disposed flag is checked once before taking the lock on this and again inside it, so
 * calls after disposal take no lock. dispose sets the flag and detaches the list once. After that,
 * add disposes incoming items at once, while delete and remove do nothing.
 */
package app.rx;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Created on the first add and set to null on dispose. It is a LinkedList, so adding the same
     * Disposable twice keeps both entries.
     */
    List<Disposable> disposables;

    volatile boolean disposed;

    /**
     * Atomically removes the given Disposable from this composite and disposes it.
     * @param d the Disposable to remove and dispose, not null
     * @return true if the Disposable was found and removed
     */
    @Override
    public boolean remove(Disposable d) {
        // delete only detaches; this method also disposes, and only an item that was actually
        // found.
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable d) {
        Objects.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> set = disposables;
                    if (set == null) {
                        set = new LinkedList<>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }

        // Reached only when already disposed, so the caller's resource is released instead of
        // leaked.
        d.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        Objects.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> set = disposables;
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dispose all Disposables in the list in a delay-error fashion
     * @param set the list of Disposables, null allowed (will do nothing then)
     */
    void disposeAll(List<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> exceptions = null;

        for (Disposable d : set) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                // Fatal errors propagate at once; others are collected so that every remaining
                // Disposable is still disposed.
                Exceptions.throwIfFatal(ex);
                if (exceptions == null) {
                    exceptions = new ArrayList<>();
                }
                exceptions.add(ex);
            }
        }
        if (exceptions == null) {
            // do nothing
        } else if (exceptions.size() == 1) {
            // A single failure is rethrown, wrapped only if it is a checked exception; several
            // failures become one CompositeException.
            throw ExceptionHelper.wrapOrThrow(exceptions.get(0));
        } else {
            throw new CompositeException(exceptions);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }
        // Disposal runs outside the lock, so dispose code that calls back into this composite
        // cannot block on it.
        disposeAll(set);
    }
}
