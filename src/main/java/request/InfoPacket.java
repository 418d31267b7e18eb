package request;

/**
 * Reply 26, the login reply as the service hands it to its listeners; AuthDataManager reads the
 * same object as LoginAuthInfo.
 */
public class InfoPacket extends LoginAuthInfo {

    public InfoPacket(int packetType) {
        super(packetType);
    }
}
