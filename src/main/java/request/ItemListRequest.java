/*
 * Request packet holding a list of timed values; the list starts empty rather than null, so
 * callers can add to it directly.
 */
package request;

import com.midero.aBkManager.symbol.TimedValue;
import java.util.ArrayList;

public class ItemListRequest extends Packet{
	public ArrayList<TimedValue> items;

	public ItemListRequest(int type){
		super( type);
	
		this.items = new ArrayList<TimedValue>();
    }

}
