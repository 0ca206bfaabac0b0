/*
 * A mutable pair of public string fields; both start as "" and reset() sets them back to "".
 */
package com.fr.web.core.action;

public class StringPair {
	public String key = "";
	public String value = "";
	
	public StringPair() {
	}
	
	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public void reset() {
		this.key = "";
		this.value = "";
	}
}
