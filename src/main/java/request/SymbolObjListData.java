/*
 * Packet holding a title that starts null and two SymbolObj lists, a main one and an extra one,
 * both initially empty.
 */
package request;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

public class SymbolObjListData extends Packet {
	public String title = null;
	public ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();
	public ArrayList<SymbolObj> extraSymbols = new ArrayList<SymbolObj>();
	public SymbolObjListData(int protocol) {
		super(protocol);
	}
	
	/**
	 * Asks each object in both lists to convert its symbol id to a string; a null element in
	 * either list throws NullPointerException.
	 */
	public void transSymbolIds() {
		for (SymbolObj obj: symbols) obj.transSymbolIdToString();
		for (SymbolObj obj: extraSymbols) obj.transSymbolIdToString();
	}

}
