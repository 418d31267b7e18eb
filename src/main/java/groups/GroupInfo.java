/*
 * Holds one custom group; items starts null rather than empty.
 */
package groups;

import java.util.ArrayList;

/**
 * 自訂群組的資料結構
 */
public class GroupInfo {

    /** 群組內包含的item(鍵值配對) */
    public ArrayList<NameValue> items = null;

    /** 群組的名稱 */
    public String name = "";

    /** 群組的代號 */
    public String code = "";

    public String remark = "";

}
