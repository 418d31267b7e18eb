/*
 * Request packet with count and offset starting at zero and a version string with a preset
 * default.
 */
package request;

public class VersionedRequest extends Packet{
	public int count;
    public int offset;
    public String version;

	public VersionedRequest(int type){
		super( type);
    
		this.count = 0;
		this.offset = 0;
		this.version = "0.0.0R00";
    }

}
