/*
 * Packet holding a title, which is null until set, and a growable list of SymbolObj entries.
 */
package request;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

public class SymbolGroup2 extends Packet
{
	public String title = null;
	public  ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();

	public SymbolGroup2(int type) { super(type); }
}
