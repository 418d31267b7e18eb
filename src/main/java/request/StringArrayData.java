/*
 * Packet carrying a single name array, which stays null until assigned.
 */
package request;

public class StringArrayData extends Packet {
	public String[] names = null;
	public StringArrayData(int protocol) {
		super(protocol);
	}
}
