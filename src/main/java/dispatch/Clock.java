package dispatch;

/**
 * Source of nanosecond timestamps.
 * 
 * @see SystemClock
 */
abstract public class Clock {
	/**
	 * Returns a timestamp in nanoseconds; SystemClock returns System.nanoTime.
	 */
	abstract public long nanoTime();
}
