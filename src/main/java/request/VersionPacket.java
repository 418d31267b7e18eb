package request;

import java.util.ArrayList;

/**
 * 功能： 版本封包
 * <p>
 * 說明： 此類別描述版本資料內容
 */
public class VersionPacket extends Packet {

    /** 版本種類 */
    public byte version = 0x1;

    /** 版本訊息 */
    public ArrayList<String> labels = null;

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     */
    public VersionPacket(int packetType) {
        // The version starts at 0x1 and the labels start null.
        super(packetType);
    }
}
