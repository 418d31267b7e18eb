package request;

/**
 * Packet carrying two byte flags and a name array that starts null.
 */
public class FlagStringData extends Packet {
	public byte flagA;
	public byte flagB;
	public String[] names = null;

	public FlagStringData(int protocol) {
		super(protocol);
	}

}
