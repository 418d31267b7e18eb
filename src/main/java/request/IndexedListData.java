/*
 * Packet holding an int code and a header list that starts null.
 */
package request;

import java.util.ArrayList;

public class IndexedListData extends Packet {
	public int code;
	public ArrayList<RecordHeader> items;
	protected IndexedListData() {
		super(0);
	}
}
