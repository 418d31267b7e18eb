/*
 * Request packet carrying a table of slots ordered by integer key, null until assigned.
 */
package request;

import app.model.Slot;
import java.util.TreeMap;

public class MapRequest extends Packet{
	public TreeMap <Integer, Slot> table;

	public MapRequest(int type){
		super( type);

		this.table = null;
    }

}
