/*
 * Request packet holding a list of record batches; the list is created empty, so it is never null
 * after construction.
 */
package request;

import com.midero.aBkManager.symbol.RecordBatch;
import java.util.ArrayList;

public class ListRequest extends Packet{
	public ArrayList<RecordBatch> items;

	public ListRequest(int type){
		super( type);
	
		this.items = new ArrayList<RecordBatch>();
    }

}
