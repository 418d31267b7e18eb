package request;

/**
 * 功能： Count 封包
 * <p>
 * 說明：
 * 此類別描述計數封包內容
 */
public class CountPacket extends TripleListData {

    /**
     * Separate from any count held by TripleListData.
     */
    public int count;

    /**
     * 建構函式
     * @param packetType 封包型別碼
     */
    public CountPacket(int packetType) {
        super(packetType);
    }

}
