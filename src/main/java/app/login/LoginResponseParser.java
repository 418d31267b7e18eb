/*
 * Parses a JSON login reply eagerly in the constructor, which throws JSONException on malformed
 * input, and exposes the filled LoginResponse through getMap.
 */
package app.login;

import wellaBex.object.MLink.MLinkLogin.MLinkLoginResEnumType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login 回應解析器（json → LoginResponse）。
 */
public class LoginResponseParser {

	private String json = null;
	private LoginResponse map = null;

	public LoginResponseParser(String json) throws JSONException  {
		
		this.json = json;
		
		this.map = new LoginResponse();
		
		this.parse();
	}

	
	private void parse() throws JSONException {

		JSONObject rootObject = new JSONObject(this.json);
		//parse root attributes
		for (MLinkLoginResEnumType it_enum : MLinkLoginResEnumType.values()) {
			// optString gives an empty string when the key named by the constant's toString() is
			// missing, so every enum constant ends up with an entry.
			this.map.put(it_enum, rootObject.optString(it_enum.toString()));
		}
	}
	
	

	/**
	 * @return the map
	 */
	public LoginResponse getMap() {
		return map;
	}

	
	
}
