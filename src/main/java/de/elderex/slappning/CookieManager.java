/*
 * Stores whole cookie strings keyed by the text before the first "=", and returns only the
 * bb_sessionhash entry.
 */
package de.elderex.slappning;

import java.util.HashMap;

public class CookieManager {

	public CookieManager() {}
	
	public HashMap<String, String> cookies = new HashMap<String, String>();
	
	public void putCookie(String input) {
		String[] subs = input.split("=");
		cookies.put(subs[0], input);
	}
	
	public String getCookies() {
		return cookies.get("bb_sessionhash");
	}
}
