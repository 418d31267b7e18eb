/*
 * Holds one category's code, display label and numeric level as public, mutable fields.
 */
package catalog;

public class Category {
	public String code;
	public String label;
	public byte level;// 1 上市, 2 上櫃
	
	public Category(String code,String label,byte level) {
		this.code = code;
		this.label = label;
		this.level = level;
	}
}
