/*
 * Packet with a code, a count and a SymbolObj list that starts null.
 */
package request;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

public class SymbolObjData extends Packet {
	public String code;
	public ArrayList<SymbolObj> symbols;
	public int count;
	protected SymbolObjData() {
		super(0);
	}

}
