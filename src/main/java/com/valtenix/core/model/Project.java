/*
 * Holds the settings and named scripts read from valtenix.json, and can append a script and
 * rewrite that file.
 */
package com.valtenix.core.model;

import com.valtenix.core.js.JsonService;
import com.valtenix.core.system.WriteFile;
import com.valtenix.core.util.ValtenixProjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Mirrors valtenix.json; the whole object is serialized by JsonService when saved.
 */
public class Project {

	private String name;
	private String path;
	private String log;
	/**
	 * Script directory name; ScriptService joins it directly after path when it builds script file
	 * paths.
	 */
	private String script;
	private String ext;
	/**
	 * Each entry maps a key to a value; reached through getScripts, which never returns null.
	 */
	private List<Script> scripts;

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	/**
	 * Does nothing while the list is still null, for instance before getScripts was first called.
	 * The file is deleted and recreated empty before writing because writeExec appends; this way
	 * it holds only the new JSON.
	 */
	public void add(String key, String value) throws IOException {
		if (null != scripts) {
			System.out.println("l=1");
			Script sc = new Script();
			sc.setKey(key);
			sc.setValue(value);
			scripts.add(sc);
			File valtenixJson = ValtenixProjectUtil.getProjectFile();
			System.out.println("l=1");
			valtenixJson.delete();
			valtenixJson.createNewFile();
			WriteFile writeFile = new WriteFile();
			System.out.println("l=1");
			writeFile.writeExec(valtenixJson.getAbsolutePath(), JsonService.toJson(this));
		}
	}

	public List<Script> getScripts() {
		// Creates the list on first access, so callers can add to it without checking for null.
		if (Objects.isNull(scripts)) {
			scripts = new ArrayList<Script>();
		}
		return scripts;
	}

	public void setScripts(List<Script> scripts) {
		this.scripts = scripts;
	}

}
