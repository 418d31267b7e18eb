/*
 * Packet holding a length and a position that starts at zero.
 */
package request;

public class Counter extends Packet 
{
  public int length;
  
  public int position = 0;

	public Counter(int type) { super(type); }
}
