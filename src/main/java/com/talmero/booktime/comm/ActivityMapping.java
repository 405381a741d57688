/*
 * Looks up a string by ID in a fixed static map and returns null for any ID that the static block
 * does not register.
 */
package com.talmero.booktime.comm;

import java.util.HashMap;
import java.util.Map;

public class ActivityMapping {
	private static final Map<String, String> map = new HashMap<>();
	
	static {
		map.put("page2", "page2");
	}
	
	public static String getActivity(String id) {
		return map.get(id);
	}
}
