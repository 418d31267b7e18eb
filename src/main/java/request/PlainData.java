/*
 * Packet with no fields of its own, only the protocol passed to Packet.
 */
package request;

public class PlainData extends Packet {
	
	public PlainData(int protocol) {
		super(protocol);
	}

}
