/*
 * Packet pairing an item code, which is -1 until set, with a newly created ToggleState.
 */
package request;

import app.model.ToggleState;

public class ItemInfo extends Packet 
{
	public int     code   = -1;
	public ToggleState detail = new ToggleState();

	public ItemInfo(int type) { super(type); }
}
