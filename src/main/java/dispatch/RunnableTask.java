/*
 * Wraps a Runnable as a scheduler task that carries its submission time and context. Running it
 * always calls the context's afterRun hook, even when the block throws.
 */
package dispatch;

import kotlinx.coroutines.DebugStringsKt;

public final class RunnableTask extends Task {
    public final Runnable  block;
 
    /**
	 * Constructor
	 */
	public RunnableTask(Runnable block, long submissionTime, TaskContext taskContext) {
		super(submissionTime, taskContext);
		this.block = block;
	}


    
	@Override
	public void run() {
		try {
			this.block.run();
		} finally {
			this.taskContext.afterRun();
		}
	}


	@Override
	public String toString() {
	      return "Task[" + DebugStringsKt.getClassSimpleName(block) + '@' + DebugStringsKt.getHexAddress(block) + ", " + submissionTime + ", " + taskContext + ']';		
	}

}
