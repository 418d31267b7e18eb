/*
 * Packet holding an index that defaults to 0 and an initially empty list of integer indices.
 */
package request;

import java.util.ArrayList;

public class IntegerListData extends Packet {
	public int index = 0;
	public ArrayList<Integer> indices = new ArrayList<Integer>();
	public IntegerListData(int protocol) {
		super(protocol);
	}
}
