package request;

/**
 * <p>
 * 功能： 請求/回覆封包基底類別。
 * </p>
 */
public class Packet {

    /** 狀態碼 */
    public byte status = 0x0;

    /**
     * 封包型別碼
     */
    public int packetType;

    /** 錯誤訊息 */
    public String message = null;

    /** 是否有內部資料 */
    public boolean hasPayload = false;

    /** 內部資料 */
    public byte[] payload = null;

    /** 錯誤說明 */
    public String errorText = null;

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     */
    public Packet(int packetType) {
        // The subclasses pass their type code up here. The other fields start as 0, null or false.
        this.packetType = packetType;
    }
}
