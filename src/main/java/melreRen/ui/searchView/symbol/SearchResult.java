package melreRen.ui.searchView.symbol;

import android.database.Cursor;

/**	
 *	Object wraps up the attributes of a suggested symbol and converts them
 *	from and to a row of the suggestion cursor.
 */
public class SearchResult
{
	//-----------------------------------------------------
	//	Constant
	//-----------------------------------------------------
	public static final String[] COLUMNS = { "_id", "IsSymbol", "IsRecord", "ServiceID",
			"SymbolID", "SymbolName", "suggest_intent_query" };
	public boolean isSymbol;
	//-----------------------------------------------------
	//	Global Variable
	//-----------------------------------------------------
	public boolean isRecord;
	public byte serviceId;
	public String symbolId;
	public String symbolName;
	private String suggestQuery;
	//-----------------------------------------------------
	//	Constructor and Overloaded Constructors
	//-----------------------------------------------------
	public SearchResult(Cursor cursor)
	{
		// The column indexes follow the order of COLUMNS: 1 is IsSymbol and 6 is
		// suggest_intent_query.
		isSymbol = cursor.getInt(1) == 1 ? true : false;
		isRecord = cursor.getInt(2) == 1 ? true : false;
		// The service id is narrowed to a byte, matching the byte that toRow writes.
		serviceId = (byte) cursor.getInt(3);
		symbolId = cursor.getString(4);
		symbolName = cursor.getString(5);
		suggestQuery = cursor.getString(6);
	}
	public SearchResult(boolean isRecord, byte serviceId, String symbolId, String symbolName)
	{
		// For a symbol entry (not special)
		this.isSymbol = true;
		this.isRecord = isRecord;
		this.serviceId = serviceId;
		this.symbolId = symbolId;
		this.symbolName = symbolName;
		// suggest_intent_query is the column SearchManager reads for the query of a chosen
		// suggestion, so choosing a symbol queries its id.
		this.suggestQuery = symbolId;
	}
	public Object[] toRow(int index)
	{
		// The index becomes the _id column that CursorAdapter needs. Booleans are stored as 1 or
		// 0, matching the reading constructor.
		return new Object[] { index, isSymbol ? 1 : 0, isRecord ? 1 : 0, serviceId, symbolId,
				symbolName, suggestQuery };
	}
}
