/*
 * A lock-free queue of Task objects, built with the base flag set to false.
 */
package dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

public final class TaskQueue extends LockFreeTaskQueue<Task> {

	
	/**
	 * Constructor
	 */
	public TaskQueue() {
		super(false);
	}

}
