package request;

import app.model.SegmentList;
import java.util.HashMap;

/**
 * 功能： 代碼替代封包
 */
public class CodeMappingPacket extends Packet {

    /**
     * 類型鍵與原始代碼的對照表
     */
    private static final HashMap<String, Byte> codeMap = new HashMap<String, Byte>();

    /**
     * 來源紀錄
     */
    public SegmentList state = new SegmentList();

    /**
     * 存放最後代碼類型
     */
    public int lastCode = 0;

    /**
     * @param packetType 封包型別碼
     */
    public CodeMappingPacket(int packetType) {
        super(packetType);
    }

    /**
     * 代碼換算
     * <p>
     * 說明：
     * 輸入碼為 Hex 6A 且已登錄該類型的原始代碼時，傳回原始代碼，其餘不做轉換。
     *
     * @param outCode   輸入碼
     * @param classCode 類型鍵
     * @return 換算後代碼
     */
    public static byte resolveCode(byte outCode, String classCode) {
        byte code = outCode;
        // Only 0x6A is mapped back. A key with no registration returns the input unchanged.
        if (outCode == 0x6A && codeMap.containsKey(classCode)) {
            Byte c = codeMap.get(classCode);
            if (c != null)
                code = (byte) c;
        }
        return code;
    }

    /**
     * 代碼換算註冊
     * <p>
     * 說明：
     * Hex 6A 或 Hex 6D 者記錄其原始代碼並轉換成 Hex 6A，其餘不做轉換。
     */
    public static byte registerCode(byte nfeatureCode, String classCode) {
        byte code = nfeatureCode;
        if (code == (byte) 0x6A || code == (byte) 0x6D) {
            codeMap.put(classCode, nfeatureCode);
            code = 0x6a;
        }
        return code;
    }
}
