/*
 * Request packet carrying an integer list, null until assigned, and an index starting at zero.
 */
package request;

import java.util.ArrayList;

public class IntListRequest extends Packet{
	public ArrayList<Integer> values;
    public int index;

	public IntListRequest(int type){
		super( type);
	
		this.values = null;
		this.index = 0;
    }

}
