/*
 * Packet holding a count starting at zero and an enabled flag that defaults to false.
 */
package request;

public class FlagInfo extends Packet 
{
	public int count = 0;
	public boolean enabled = false;

	public FlagInfo(int type) { super(type); }
}
