package com.obvolin.json;

/**
 * Lets a class supply its own JSON text instead of default serialization.
 */
public interface JSONString {
	/**
	 * @return A JSON string
	 */
	public String toJSONString();
}
