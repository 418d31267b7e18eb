/*
 * Gives call and put the short codes "C" and "P", which toString returns in place of the constant
 * name.
 */
package melreRen.tools.mBkOptionDoubleTool;

public enum MBkOptionDoubleToolCallPutEnum {
    MBkOptionDoubleToolCallPutEnum_Call("C"),
    MBkOptionDoubleToolCallPutEnum_Put("P"),
    MBkOptionDoubleToolCallPutEnum_NotAllAbove(""),;

    private final String value;

    MBkOptionDoubleToolCallPutEnum(String text){
        this.value = text;
    }

    /**
     * String concatenation and logging therefore show the code, not the enum name.
     */
    @Override
    public String toString() {
        return this.value;
    }
}
