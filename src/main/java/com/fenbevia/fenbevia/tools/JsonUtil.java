/*
 * Normalizes a JSON string value: null and the literal text "null" both become an empty string.
 */
package com.fenbevia.fenbevia.tools;

public class JsonUtil {

	// JSON的null经getString后为"null"，转成空串
	public static String disposeNullJson(String value) {
		return value == null || value.equals("null") ? "" : value;
	}
}
