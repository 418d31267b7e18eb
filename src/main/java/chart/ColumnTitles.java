/*
 * Holds the fixed column header labels, in display order.
 */
package chart;

public class ColumnTitles {
	public static final String[] HEADERS = {
			"股名",
			"股數",
			"原幣損益",
			"市價/均價",
			"市值/成本"
	};
}
