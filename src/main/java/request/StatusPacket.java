/*
 * A status reply carrying a code, a message status byte and a detail byte. isFailure and describe
 * both treat detail 'R' and statusCode 1, 2 or 3 as the notable cases.
 */
package request;

/**
 * 功能： Status 封包
 * <p>
 * 說明：
 * 此類別描述狀態封包內容
 */
public class StatusPacket extends Packet {

    /** 狀態代號*/
    public short code = 0;

    /** 訊息狀態碼 */
    public byte statusCode = 0;

    /** 狀態明細代號*/
    public byte detail = 0x00;

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     */
    public StatusPacket(int packetType) {
        super(packetType);
    }

    /**
     * 回報是否為失敗訊息
     *
     * @return true：is failed
     */
    public boolean isFailure() {
        // The char 'R' is compared with the byte as its numeric value 82.
        return detail == 'R' || statusCode == 1 || statusCode == 2 || statusCode == 3;
    }

    /**
     * 描述接收來的狀態訊息
     *
     * @return 描述來自Server所回覆的封包中，其內含狀態訊息
     */
    public String describe() {
        // String.valueOf on a byte gives its decimal number, so a detail of 0 prints as "0".
        String detailText = String.valueOf(detail);
        if (detail == 'R') {
            detailText = "強迫斷線";
        }

        String statusText = String.valueOf(statusCode);
        switch (statusCode) {
            case 1:
                statusText = "帳號到期";
                break;

            case 2:
                statusText = "強制斷線";
                break;

            case 3:
                statusText = "重複登入";
                break;
        }

        // For example, detail 0 and statusCode 3 give "[0,重複登入]".
        return "[" + detailText + "," + statusText + "]";
    }
}
