/*
 * Holds the code and the QM text read from one auth XML block, and turns QM into a byte level.
 */
package auth;

/**
 * One Auth_Section_Setting_Block of the auth XML: its text is the code (symbol, exchange or info
 * type) and its optional QM attribute the access level (see rights.ItemRights).
 */
public class LoginItem {

    private String code = null;
    private String qm = null;

    public void setSetting(String value) {
        code = value;
    }

    public void setQm(String value) {
        qm = value;
    }

    public String getCode() {
        return code;
    }

    /**
     * Another name for the code.
     */
    public String getName() {
        return code;
    }

    public String getAccessValue() {
        return qm;
    }

    /**
     * The QM level, 0 when absent or not a number.
     */
    public byte getAccessType() {
        if (qm == null)
            return 0;
        try {
            // Example: "3" gives 3. "abc" throws, and so does "200", which is beyond the byte
            // range; both give 0.
            return Byte.parseByte(qm);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same value as getAccessType.
     */
    public byte getLevel() {
        return getAccessType();
    }

    public byte getRights() {
        return getAccessType();
    }
}
