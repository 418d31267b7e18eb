/*
 * Static entry points that forward to CompareSupport: compare orders two Comparables, and
 * compareBy compares two objects by the values each given function extracts.
 */
package app.compare;

import app.function.Function1;

public final class CompareUtil extends BaseCompare {
	@SuppressWarnings("rawtypes")
	public static int compare(Comparable c1, Comparable c2) {
		return CompareSupport.compareValues(c1, c2);
	}

	@SuppressWarnings("unchecked")
	public static int compareBy(Object o1, Object o2, Function1... functions) {
		return CompareSupport.compareValuesBy(o1, o2, functions);
	}
}
