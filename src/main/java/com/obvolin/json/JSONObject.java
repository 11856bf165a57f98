/*
 * Writes name/value pairs as JSON object text in insertion order: null, numbers and booleans bare,
 * JSONString values as their own text unchanged, anything else as an escaped, quoted toString.
 */
package com.obvolin.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name/value pairs, written as one JSON object.
 */
public class JSONObject {
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	/**
	 * Sets the key's value
	 */
	public void put(String key, Object value) {
		this.map.put(key, value);
	}

	/**
	 * @return JSON text
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : this.map.entrySet()) {
			// A length above 1 means a pair already follows the opening brace, so a comma goes
			// first.
			if (sb.length() > 1) {
				sb.append(',');
			}
			quote(sb, entry.getKey());
			sb.append(':');
			Object value = entry.getValue();
			if (value == null || value instanceof Number || value instanceof Boolean) {
				sb.append(value);
			} else if (value instanceof JSONString) {
				sb.append(((JSONString) value).toJSONString());
			} else {
				quote(sb, value.toString());
			}
		}
		return sb.append('}').toString();
	}

	private static void quote(StringBuilder sb, String text) {
		sb.append('"');
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
