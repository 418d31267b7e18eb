/*
 * Request packet carrying a string array, null until assigned; RetryQueue joins it into the key
 * for type 89.
 */
package request;

public class StringArrayRequest extends Packet{
	public String[] strings;

	public StringArrayRequest(int type){
		super( type);

		this.strings = null;
    }

}
