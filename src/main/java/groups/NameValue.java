package groups;

/**
 * 皆以字串儲存的鍵值配對資料結構
 */
public class NameValue {

    /** 鍵 */
    public String key = "";

    /** 值 */
    public String value = "";
}
