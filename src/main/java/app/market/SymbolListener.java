/*
 * Callbacks for symbol results; onResult gets type 63, where hasPayload marks success.
 */
package app.market;

import com.midero.aBkManager.dataobj.SymbolObj;

import request.Packet;

public interface SymbolListener
{
	void onSymbols(SymbolObj[] symbols);
	void onResult(Packet packet);
}
