/*
 * Growable list of doubles whose get returns 0 for any index outside the list instead of failing,
 * so a missing value and a stored zero look alike.
 */
package app.chart;

import java.util.Vector;

public class DoubleSeries {
	private Vector<Double> values = new Vector<Double>();

	public void add(double value) {
		values.addElement(value);
	}

	public void clear() {
		values.clear();
	}

	public double get(int i) {
		if ((i < 0) || (i >= values.size()) || i == -1)
			return 0;
		return ((Double) values.elementAt(i)).doubleValue();
	}

	public int size() {
		return values == null ? 0 : values.size();
	}
}
