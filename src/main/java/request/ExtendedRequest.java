package request;

/**
 * TripleListData with one extra int, which is part of the reply key for code 36.
 */
public class ExtendedRequest extends TripleListData{
	public int extra;

	/**
	 * The reply's service, symbol and data id under the names the legal-person screens read them:
	 * the same values as status, message and extra (the data id the code 36 request asked for).
	 */
	public byte serviceId = 0;
	public String symbolId = null;
	public int dataId = 0;

	public ExtendedRequest(int type){
		super( type);
	
		this.extra = 0;
    }

}
