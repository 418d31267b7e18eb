package request;

/**
 * Reply 92, the answer to the contract-list request 91: the service in status and the names it
 * carries.
 */
public class ExtraPacket extends Packet {

    public String[] names = null;

    public ExtraPacket(int packetType) {
        super(packetType);
    }
}
