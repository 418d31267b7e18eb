/*
 * Adapts the shared DefaultScheduler to the coroutine dispatcher API. Every block is handed to it
 * with the IO task context and fairness off. A parallelism request at or above the maximum pool
 * size returns this same instance.
 */
package dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

final class DefaultSchedulerDispatcher extends CoroutineDispatcher {

	public static final DefaultSchedulerDispatcher INSTANCE = new DefaultSchedulerDispatcher();

	/**
	 * Constructor
	 */
	private DefaultSchedulerDispatcher() {

	}

	@Override
	public void dispatch(CoroutineContext context, Runnable block) {
		DefaultScheduler.INSTANCE.dispatchTask(block, SchedulerDefaults.IO_CONTEXT, false);
	}

	@Override
	public CoroutineDispatcher limitedParallelism(int parallelism) {
		LimitedDispatcherKt.checkParallelism(parallelism);
		return parallelism >= SchedulerDefaults.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
	}
}
