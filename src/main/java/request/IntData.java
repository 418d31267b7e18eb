/*
 * Packet holding one int code; its protected constructor passes 0 to Packet.
 */
package request;

public class IntData extends Packet {
	
	public int code;
	protected IntData() {
		super(0);
	}

}
