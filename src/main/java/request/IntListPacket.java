package request;

import java.util.ArrayList;

/**
 * 功能： 表列封包類別
 * <p>
 * 說明：
 * 此類別描述整數表列封包，內容以清單的形式記錄。
 */
public class IntListPacket extends Packet {

    /** 表列內容 */
    private ArrayList<Integer> values = null;

    /** 表列大小 */
    private int count = 0;

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     */
    public IntListPacket(int packetType) {
        super(packetType);
    }

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     * @param count 表列大小
     */
    public IntListPacket(int packetType, int count) {
        super(packetType);
        // count is stored separately and setValues never changes it, so it can differ from the
        // list's size.
        this.count = count;
    }

    /**
     * 傳回表列內容
     *
     * @return 傳回表列內容中的每一個值
     */
    public ArrayList<Integer> getValues() {
        return values;
    }

    /**
     * 傳回表列大小
     *
     * @return 傳回表列元素個數
     */
    public int getCount() {
        return count;
    }

    /**
     * 設定表列
     *
     * @param values 表列內容，為 null 時不變更
     */
    public void setValues(ArrayList<Integer> values) {

        // Null is ignored, so a list, once set, cannot be cleared back to null.
        if (values == null) {
            return;
        }
        // 先指向新的清單並清空，再指派傳入的清單
        this.values = new ArrayList<Integer>();
        this.values.clear();

        // In the end the caller's own list is kept, so later changes the caller makes to it show
        // up here.
        this.values = values;
        return;
    }
}
