/*
 * Callbacks that receive a database type byte when a database is opened or closed.
 */
package app.symbols;

public interface SymbolDbListener {
	void onDatabaseOpened(byte databaseType);

	void onDatabaseClosed(byte databaseType);
}
