/*
 * Holds a growable list of doubles next to a separate list of boolean flags. get returns 0 for an
 * index at or past the end, or for -1, instead of throwing. Clearing empties only the values.
 */
package melreRen.fragment.technical;

import java.util.Vector;

//數值序列與對應的旗標
public class ValueSeries
{
	private Vector<Double> values = new Vector<Double>();
	
	private Vector<Boolean> flags = new Vector<Boolean>();
	
	public void add(double dValue)
	{
		values.addElement(dValue);
	}
	
	public void clear()
	{
		values.clear();
	}
	
	public double get(int index)
	{
		if(index >= values.size())return 0;
		
		if(index == -1) return 0;
		
		return values.elementAt(index);
	}
	
	public int size()
	{
		if(null == values)return 0;
		
		return values.size();
	}
	
	public boolean getFlag(int index)
	{
		if(flags!=null)return flags.get(index);
		return false;
	}
	
	public void addFlag(boolean bBoolFlag)
	{
		flags.addElement(bBoolFlag);
	}
}
