/*
 * Packet carrying text, a count and an android Time created when the packet is constructed.
 */
package request;

import android.text.format.Time;

public class TimedText extends Packet {
	public Time time = new Time();
	public String text;
	public int count;
	public TimedText(int protocol) {
		super(protocol);
	}

}
