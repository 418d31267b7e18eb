/*
 * Immutable pair of an int code and a name, both fixed when the entry is built.
 */
package chart.data;

public class CategoryEntry {
    private final int code;
    private final String name;

    public CategoryEntry(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
