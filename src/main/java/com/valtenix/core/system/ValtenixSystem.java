/*
 * Gives scripts variable lookup, the path separator, process exit and a guess at the host OS from
 * os.name.
 */
package com.valtenix.core.system;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ValtenixSystem {

	private Map<String, String> variables = new HashMap<>();
	/**
	 * Lowercased with an English locale so the checks below do not depend on the default locale;
	 * an unset os.name becomes "generic", which matches none of them.
	 */
	private final String OS = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);

	public void setVar(String key, String value) {
		variables.put(key, value);
	}

	/**
	 * JVM system properties take precedence over values stored with setVar under the same key.
	 */
	public String var(String key) {
		String value = System.getProperty(key);
		if (value == null) {
			return variables.get(key);
		} else {
			return value;
		}
	}

	public String separator() {
		return File.separator;
	}

	public void exit() {
		System.exit(1);
	}

	public boolean isLinux() {
		return OS.indexOf("nux") >= 0;
	}

	public boolean isWindows() {
		return (OS.indexOf("win") >= 0);
	}

	public boolean isMac() {
		return (OS.indexOf("mac") >= 0) || (OS.indexOf("darwin") >= 0);
	}

}
