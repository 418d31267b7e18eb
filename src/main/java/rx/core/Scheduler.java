/*
 * Base for schedulers whose subclasses supply Worker instances. schedule makes a fresh worker per
 * call and passes the task through SchedulerHooks.onSchedule. It wraps the task in a
 * ScheduledRunnable that disposes that worker once the task ends, and returns the wrapper for
 * cancelling.
 */
package rx.core;

import java.util.concurrent.TimeUnit;

import plugins.SchedulerHooks;

public abstract class Scheduler {

    /**
     * Minutes from the property, 15 when it is absent or unparsable; 15 gives 900,000,000,000 ns,
     * and toNanos saturates at Long.MAX_VALUE.
     */
    static final long driftTolerance = TimeUnit.MINUTES.toNanos(Long.getLong("rx3.scheduler.drift-tolerance", 15L));


    public abstract Worker createWorker();


    public io.reactivex.rxjava3.disposables.Disposable scheduleDirect(Runnable run) {
        return schedule(run, 0L, TimeUnit.NANOSECONDS);
    }


    public io.reactivex.rxjava3.disposables.Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        // One worker per task, so disposing it affects only this task.
        final Worker w = createWorker();

        final Runnable decoratedRun = SchedulerHooks.onSchedule(run);

        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);

        w.schedule(sr, delay, unit);

        return sr;
    }


    static final class ScheduledRunnable implements io.reactivex.rxjava3.disposables.Disposable, Runnable {

        final Runnable runnable;

        final Worker worker;

        Thread runner;

        ScheduledRunnable(Runnable runnable, Worker worker) {
            this.runnable = runnable;
            this.worker = worker;
        }

        @Override
        public void run() {
            // Recorded so dispose can tell a call made inside the task from one made by another
            // thread.
            runner = Thread.currentThread();
            try {
                runnable.run();
            } finally {
                // In finally so the worker is released even when the task throws.
                dispose();
                runner = null;
            }
        }

        @Override
        public void dispose() {
            // Disposing from the running thread only shuts down a thread worker instead of interrupting it
            if (runner == Thread.currentThread() && worker instanceof io.reactivex.rxjava3.internal.schedulers.NewThreadWorker) {
                ((io.reactivex.rxjava3.internal.schedulers.NewThreadWorker) worker).shutdown();
            } else {
                worker.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            // Reflects the worker's state; the wrapper keeps no flag of its own.
            return worker.isDisposed();
        }
    }


    public abstract static class Worker implements io.reactivex.rxjava3.disposables.Disposable {


        public long now(TimeUnit unit) {
            // Wall-clock time truncated to the unit, so now(SECONDS) at 1,999 ms gives 1.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }


        public io.reactivex.rxjava3.disposables.Disposable schedule(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }


        public abstract io.reactivex.rxjava3.disposables.Disposable schedule(Runnable run, long delay, TimeUnit unit);
    }
}
