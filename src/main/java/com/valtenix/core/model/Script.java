/*
 * Plain holder of one key and value pair; both fields start null and change only through the
 * setters.
 */
package com.valtenix.core.model;

/**
 * One entry of valtenix.json: a key and the code or file name it stands for.
 */
public class Script {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
