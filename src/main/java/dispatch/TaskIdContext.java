/*
 * A task context that only carries an integer id, fixed at construction; its after-run hook does
 * nothing.
 */
package dispatch;

/**
 * @see TaskContext
 */
final class TaskIdContext implements TaskContext {

	private final int taskId;

	@Override
	public void afterRun() {
	}

	@Override
	public int getTaskId() {
		return this.taskId;
	}

	public TaskIdContext(int taskId) {
		super();
		this.taskId = taskId;
	}

}
