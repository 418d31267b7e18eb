/*
 * Packet that collects integers into a list through addValue, together with a sequence number, an
 * optional label and two byte type values.
 */
package request;

import java.util.ArrayList;

public class IntValues extends Packet 
{
	public ArrayList<Integer> values = new ArrayList<Integer>();
	public int sequence = 0;
	public String label = null;

  public byte defaultType = 0x01;
	public byte altType = 0x02;

	public IntValues(int type) { super(type); }

	public void addValue(int value) 
	{
  	values.add(value);
  }
}
