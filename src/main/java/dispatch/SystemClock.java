package dispatch;

/**
 * Provides access to the system clock via the {@link #nanoTime()} method.
 * 
 * <p>
 * This class cannot be constructed.
 * 
 * @see Clock
 */
public final class SystemClock extends Clock {
	public static final SystemClock INSTANCE = new SystemClock();

	/**
	 * Private constructor
	 */
	private SystemClock() {
	}

	@Override
	public long nanoTime() {
		// This is monotonic time, not wall-clock time, so only differences between two readings
		// mean anything.
		return System.nanoTime();
	}

}
