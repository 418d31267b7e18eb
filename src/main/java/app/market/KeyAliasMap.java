/*
 * Keeps two Hashtables as mirrors of one another so that a lookup works from either side of a
 * pair. put writes both tables, and removeKeyMapping and removeEntry delete from both, keeping
 * them in step. Hashtable rejects null keys and values, so none may be passed in.
 */
package app.market;

import java.util.Hashtable;

public class KeyAliasMap
{
	private static KeyAliasMap instance;

	private Hashtable<String, String> keyToValue = new Hashtable<String, String>();
	private Hashtable<String, String> valueToKey = new Hashtable<String, String>();

	public static void init()
	{
		if (instance == null)
		{
			instance = new KeyAliasMap();
		}
	}

	public static void release()
	{
		if (instance != null)
		{
			instance = null;
		}
	}

	public static KeyAliasMap getInstance()
	{
		return instance;
	}

	private void removeKeyMapping(String key)
	{
		if (true == valueToKey.containsKey(key))
		{
			String value = valueToKey.get(key);
			keyToValue.remove(value);
			valueToKey.remove(key);
		}
	}

	public void put(String value, String key)
	{
		keyToValue.put(key, value);
		valueToKey.put(value, key);
	}

	/**
	 * Removes the pairs stored under baseKey with "&" and with "@" appended; a suffix with no
	 * mapping is skipped.
	 */
	public void removePair(String baseKey)
	{
		String keyA = baseKey + "&";
		removeKeyMapping(keyA);
		String keyB = baseKey + "@";
		removeKeyMapping(keyB);
	}

	public String lookupByValue(String value)
	{
		return keyToValue.get(value);
	}

	public String lookupByKey(String key)
	{
		return valueToKey.get(key);
	}

	public void removeEntry(String key, String value)
	{
		keyToValue.remove(value);
		valueToKey.remove(key);
	}
}
