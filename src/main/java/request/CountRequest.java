/*
 * Request packet carrying one integer count, starting at zero.
 */
package request;

public class CountRequest extends Packet{
	public int count;

	public CountRequest(int type){
		super( type);

		this.count = 0;
    }

}
