/*
 * Carries one reply's content as raw bytes, decoded text and a list of records. appendData grows
 * the byte buffer by copying the old and new bytes into a fresh array; text and records are set
 * separately.
 */
package request;

import java.util.ArrayList;

import app.stock.symbols.SymbolGroup2;

/**
 * 功能： DATA 封包
 * <p>
 * 說明： 此類別描述資料封包內容，含二進位資料、文字與記錄列表
 */
public class DataPacket extends Packet {
    /*
	 * 二進位資料
	 */
    private byte[] data = null;

    /*
	 *文字解譯之字串
	 */
    private String text = null;

    private ArrayList<SymbolGroup2> records = new ArrayList<SymbolGroup2>();

    /**
     * 建構函式
     */
    public DataPacket(int packetType) {
        super(packetType);
    }

    /**
     * 附加資料
     */
    public void appendData(byte[] data) {
        // Null or empty input changes nothing, and a buffer that is still null stays null.
        if (data == null || data.length == 0)
            return;
        // The first non-empty append stores the caller's array itself; later appends concatenate,
        // so 3 existing bytes plus 2 new ones give a 5-byte array with the new bytes at indices 3
        // and 4.
        if (this.data != null) {
            byte[] oldData = this.data;
            byte[] newData = new byte[oldData.length + data.length];
            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            // this.data still points to the old buffer here, so its length is the right offset for
            // the new bytes.
            System.arraycopy(data, 0, newData, this.data.length, data.length);
            data = newData;
        }
        setData(data);
    }

    /**
     * 新增記錄
     *
     * @param record 欲新增的記錄
     */
    public void addRecord(SymbolGroup2 record) {
        if (records == null) {
            records = new ArrayList<SymbolGroup2>();
        }
        records.add(record);
    }

    /**
     * 取回資料
     *
     * @return 取回目前的資料
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 取回文字
     *
     * @return 取回目前的文字
     */
    public String getText() {
        return text;
    }

    /**
     * 取回記錄
     *
     * @return 回報目前的記錄
     */
    public ArrayList<SymbolGroup2> getRecords() {
        return records;
    }

    /**
     * 設定資料存放處
     *
     * @param data 接收到的回覆訊息
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 設定字串存放處
     *
     * @param text 接收到的回覆訊息
     */
    public void setText(String text) {
        this.text = text;
    }
}
