package request;

import app.pricing.LevelTable;

/**
 * 功能： 階段列表封包
 */
public class SessionPacket extends Packet {

    /**
     * 表列資料內容
     */
    public LevelTable session = new LevelTable();

    /**
     * 建構函式
     * @param packetType 封包型別碼
     */
    public SessionPacket(int packetType) {
        // The table is created with each packet.
        super(packetType);
    }
}
