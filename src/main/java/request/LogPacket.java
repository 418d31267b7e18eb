/*
 * Holds a service reply's identifiers, return code, update time, either raw bytes or JSON text,
 * and a list of entries; logPacket writes these to the verbose log under the caller's tag.
 */
package request;

import app.log.DebugLog;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 功能： 可列印內容的回覆封包類別
 */
public class LogPacket extends Packet {

    /** 資料集合 */
    public static class LogEntry {

        /**
         * DataServiceID
         */
        public byte dataServiceId;

        /**
         * Length
         */
        public int length;

        /**
         * 代碼
         */
        public int entryId;
    }

    /**
     * 服務 ID
     */
    public byte serviceId;

    /**
     * 段區代碼
     */
    public int sectionId;

    /**
     * 錯誤碼
     */
    public int retCode;

    /**
     * 最後更新時間
     */
    public String lastUpdate;

    /**
     * 二進位資料
     */
    public byte[] rawBytes;

    /**
     * Json Raw data
     */
    public String jsonText;

    /**
     * 報告資料集合
     */
    public ArrayList<LogEntry> entries = new ArrayList<LogEntry>();

    /**
     * 建構函式
     * @param packetType 封包型別碼
     */
    public LogPacket(int packetType) {
        super(packetType);
    }

    /**
     * 列印現在的封包內容
     *
     * @param tag 標記內容
     */
    public void logPacket(String tag) {
        // Values print in this order: the inherited status byte, serviceId, sectionId, retCode,
        // then lastUpdate.
        DebugLog.verbose(tag, String.format("ServiceID:%s, DataServiceID:%s, SectionID:%s, RetCode :%s , LastUpdateTime :%s",
                status, serviceId,
                sectionId,
                retCode,
                lastUpdate));

        // The payload is logged only when retCode is 0. Section 130 prints rawBytes through
        // Arrays.toString, which gives "null" for a null array, and any other section prints
        // jsonText.
        if (retCode == 0) {
            // 段區 130 為二進位資料，其餘為 Json
            if (sectionId == 130)
                DebugLog.verbose(tag, "byteArrayData:" + Arrays.toString(rawBytes));
            else {
                DebugLog.verbose(tag, "JsonRAWData:" + jsonText);
            }
        }
    }

}
