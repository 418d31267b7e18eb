package request;

/**
 * TripleListData with one extra int, which is part of the reply key for code 36.
 */
public class ExtendedRequest extends TripleListData{
	public int extra;

	public ExtendedRequest(int type){
		super( type);
	
		this.extra = 0;
    }

}
