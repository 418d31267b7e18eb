package app.rx.exec;

import java.util.concurrent.Executor;

/**
 * Runs each task directly on the calling thread.
 */
final class DirectExecutor implements Executor {
    /**
     * Has no state, so one shared instance serves every caller.
     */
    public static final DirectExecutor instance = new DirectExecutor();

    private DirectExecutor() {}

    @Override
    public void execute(Runnable command) {
        // Runs synchronously; any exception from the task reaches the caller of execute.
        command.run();
    }
}
