/*
 * Owns one CoroutineScheduler, built in the constructor from the given core size, maximum size,
 * idle keep-alive in nanoseconds and name. Coroutine dispatches are routed to that scheduler.
 * dispatchTask passes a caller-chosen task context and fairness flag straight through, while
 * dispatch sends only the block, with a null context and false.
 */
package dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;

public class SchedulerDispatcher extends ExecutorCoroutineDispatcher {

	private final int corePoolSize;

	private final int maxPoolSize;

	private final long idleKeepAliveNs;

	private final String schedulerName;

	private CoroutineScheduler scheduler;

	/**
	 * Constructor
	 */
	public SchedulerDispatcher(int preset_pool_size, int max_pool_size, long idle_keep_alive_ns,
			String scheduler_name) {
		this.corePoolSize = preset_pool_size;
		this.maxPoolSize = max_pool_size;
		this.idleKeepAliveNs = idle_keep_alive_ns;
		this.schedulerName = scheduler_name;
		// This must come after the field assignments, because createScheduler reads those fields.
		this.scheduler = this.createScheduler();
	}

	private final CoroutineScheduler createScheduler() {
		return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleKeepAliveNs, this.schedulerName);
	}

	@Override
	public void dispatch(CoroutineContext context, Runnable block) {
		CoroutineScheduler.o(this.scheduler, block, null, false, 6, null);
	}

	public final void dispatchTask(Runnable block, TaskContext taskContext, boolean fair) {
		this.scheduler.dispatch(block, taskContext, fair);
	}
}
