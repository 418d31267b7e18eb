/*
 * Provides one dispatcher instance that also works as a plain Executor. Its work runs on the
 * shared default scheduler, with concurrency capped by a limit computed once in the static
 * initializer. Every dispatch and execute call forwards to that limited view, and close is always
 * refused with an exception.
 */
package dispatch;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

import app.range.RandomRangeKt;

public final class IoDispatcher extends ExecutorCoroutineDispatcher implements Executor {
	/**
	 * 來源是Dispatchers.IO
	 */
	public static final IoDispatcher INSTANCE = new IoDispatcher();
	
	private static final CoroutineDispatcher dispatcher;

	/**
	 * Private constructor
	 */
	private IoDispatcher() {

	}

	@Override
	public void dispatch(CoroutineContext context, Runnable block) {
		dispatcher.dispatch(context, block);
	}

	@Override
	public void close() {
		// The single INSTANCE serves every caller, so closing it is rejected.
		throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
	}

	@Override
	public void execute(Runnable command) {
		this.dispatch(EmptyCoroutineContext.INSTANCE, command);
	}

	@Override
	public String toString() {
		return "Dispatchers.IO";
	}

	static {
		CoroutineDispatcher scheduler = DefaultSchedulerDispatcher.INSTANCE;
		final String property_name = "kotlinx.coroutines.io.parallelism";

		int parallelism = 64;
		// The limit is looked up by the property name above, with a fallback computed from 64 and
		// SystemPropsKt.getAVAILABLE_PROCESSORS().
		final int ioParallelism = SystemPropsKt.systemProp$default(property_name, RandomRangeKt.addInt(parallelism, SystemPropsKt.getAVAILABLE_PROCESSORS()), 0, 0, 12, null);

		// This is built once at class load, and every dispatch delegates here, so all callers
		// share one concurrency limit.
		dispatcher = scheduler.limitedParallelism(ioParallelism);
	}
}
