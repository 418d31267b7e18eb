package dispatch;

/**
 * A unit of work run by the scheduler, together with its submission time
 * and its context.
 *
 * @see TaskContext
 */
public abstract class Task implements Runnable {
	/**
	 * Time when the Task is submitted.
	 */
	public long submissionTime = 0L;

	/**
	 * A context of this Task, which is provided by the submitter.
	 */
	public TaskContext taskContext;

	/**
	 * Both fields stay public and mutable after construction.
	 */
	public Task(long submissionTime, TaskContext taskContext) {
		super();
		this.submissionTime = submissionTime;
		this.taskContext = taskContext;
	}

	/**
	 * Defaults are submission time 0 and SchedulerDefaults.DEFAULT_CONTEXT.
	 */
	public Task() {
		this(0L, SchedulerDefaults.DEFAULT_CONTEXT);
	}

}
