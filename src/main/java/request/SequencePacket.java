package request;

/**
 * 功能： Sequence 封包
 * <p>
 * 說明：
 * 此類別描述序號封包內容
 */
public class SequencePacket extends Packet {

    /**
     * Starts at 0 until it is assigned.
     */
    public int sequence;

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     */
    public SequencePacket(int packetType) {
        super(packetType);
    }

}
