/*
 * Request packet carrying an integer array, left null until the caller assigns it.
 */
package request;

public class IntArrayRequest extends Packet{
	public int[] values;

	public IntArrayRequest(int type){
		super( type);
		
		this.values = null;
    }

}
