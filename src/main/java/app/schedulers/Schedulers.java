/*
 * Creates one shared scheduler of each kind when the class is first loaded and routes them through
 * rxplugins.SchedulerHooks. Every kind except trampoline comes from a Supplier whose holder class
 * builds the real scheduler only when that supplier's get() first runs. The supplier is passed to
 * an init hook, and the hook's result is stored. The getters pass the stored scheduler through a
 * hook again on every call and return whatever that hook returns.
 */
package app.schedulers;

public final class Schedulers {

    static final rxcore.Scheduler singleScheduler;

    static final rxcore.Scheduler computationScheduler;

    static final rxcore.Scheduler ioScheduler;

    static final rxcore.Scheduler trampolineScheduler;

    static final rxcore.Scheduler newThreadScheduler;

    static {
        singleScheduler = rxplugins.SchedulerHooks.initSingleScheduler(new SingleSupplier());

        computationScheduler = rxplugins.SchedulerHooks.initComputationScheduler(new ComputationSupplier());

        ioScheduler = rxplugins.SchedulerHooks.initIoScheduler(new IoSupplier());

        // The trampoline scheduler is taken straight from its shared instance, with no init hook.
        trampolineScheduler = io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler.instance();

        newThreadScheduler = rxplugins.SchedulerHooks.initNewThreadScheduler(new NewThreadSupplier());
    }

    public static rxcore.Scheduler getIoScheduler() {
        return rxplugins.SchedulerHooks.onIoScheduler(ioScheduler);
    }

    public static rxcore.Scheduler getNewThreadScheduler() {
        return rxplugins.SchedulerHooks.onNewThreadScheduler(newThreadScheduler);
    }

    static final class SingleSupplier implements rxfunctions.Supplier<rxcore.Scheduler> {
        @Override
        public rxcore.Scheduler get() {
            return SingleHolder.scheduler;
        }
    }

    /**
     * The JVM initializes this class on first access to scheduler, so the scheduler is built at
     * most once, and only when SingleSupplier.get() runs.
     */
    static final class SingleHolder {
        static final rxcore.Scheduler scheduler = new io.reactivex.rxjava3.internal.schedulers.SingleScheduler();
    }

    static final class ComputationSupplier implements rxfunctions.Supplier<rxcore.Scheduler> {
        @Override
        public rxcore.Scheduler get() {
            return ComputationHolder.scheduler;
        }
    }

    static final class ComputationHolder {
        static final rxcore.Scheduler scheduler = new io.reactivex.rxjava3.internal.schedulers.ComputationScheduler();
    }

    static final class IoSupplier implements rxfunctions.Supplier<rxcore.Scheduler> {
        @Override
        public rxcore.Scheduler get() {
            return IoHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final rxcore.Scheduler scheduler = new io.reactivex.rxjava3.internal.schedulers.IoScheduler();
    }

    static final class NewThreadSupplier implements rxfunctions.Supplier<rxcore.Scheduler> {
        @Override
        public rxcore.Scheduler get() {
            return NewThreadHolder.scheduler;
        }
    }

    static final class NewThreadHolder {
        static final rxcore.Scheduler scheduler = new io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler();
    }
}
