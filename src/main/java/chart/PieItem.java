/*
 * Holds one pie-chart slice: its label and value, the PieEntry built from them, layout numbers
 * (angle, percent, offset, level), and selection, highlight, colour and index state, all through
 * plain getters and setters. The full constructor is the only place that builds the entry; the
 * default constructor leaves it null. Setters change only their own field, so a caller that
 * changes value or label must also call setEntry to keep the chart entry in step.
 */
package chart;

import com.github.mikephil.charting.data.PieEntry;

public class PieItem {
	public static double NO_VALUE = -9.9999999E+07;

	private int index = 0;
	private Integer color = 0;
	private boolean selected = false;

	private String label = "";
	/** 數值  */
	private double value = 0;
	/**
	 * Null after the default constructor until setEntry is called.
	 */
	private PieEntry entry = null;

	// data
	/** 角度  */
	private double angle = 0;

	/** 百分比  */
	private double percent = 0;

	private double offset = 0;
	private boolean highlighted = false;
	private int level = 0;

	public PieItem() {
		super();
	}

	public PieItem(boolean _selected, String _label, double _value, double _offset, double _angle, double _percent, int _level, boolean _highlighted) {
		super();
		selected = _selected;
		label = _label;
		value = _value;
		// The value is narrowed to float for the chart entry, so the entry can differ slightly
		// from the double kept in value.
		entry = new PieEntry((float)_value, _label);
		offset = _offset;
		angle = _angle;
		percent = _percent;
		level = _level;
		highlighted = _highlighted;
	}

	public int getIndex() {
		return index;
	}

	public Integer getColor() {
		return color;
	}
	public double getValue() {
		return value;
	}
	public PieEntry getEntry() {
		return entry;
	}

	public double getAngle() {
		return angle;
	}

	public double getPercent() {
		return percent;
	}

	public int getLevel() {
		return level;
	}

	public String getLabel() {
		return label;
	}


	public double getOffset() {
		return offset;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Leaves entry untouched; the PieEntry keeps the old number.
	 */
	public void setValue(double value) {
		this.value = value;
	}

	public void setEntry(PieEntry entry) {
		this.entry = entry;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}
}
