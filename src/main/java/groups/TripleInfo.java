package groups;

/** 三項字串資訊的資料結構 */
public class TripleInfo {

    /** 第一項資訊 */
    public String first = "";

    /** 第二項資訊 */
    public String second = "";

    /** 第三項資訊 */
    public String third = "";
}
