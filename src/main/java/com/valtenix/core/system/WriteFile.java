/*
 * Reads or appends text files, either directly or through a builder that sets a path, content and
 * a read or write flag before exec.
 */
package com.valtenix.core.system;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class WriteFile {

	private String path;
	private String content;
	private boolean read;
	private boolean write = false;

	public WriteFile path(String path) {
		this.path = path;
		return this;
	}

	public WriteFile content(String content) {
		this.content = content;
		return this;
	}

	public WriteFile read() {
		this.read = true;
		return this;
	}

	public WriteFile write() {
		this.write = true;
		return this;
	}

	/**
	 * Write takes precedence when both flags are set and returns "write"; with neither flag set,
	 * the result is empty.
	 */
	public String exec() throws IOException {
		if(write){
			writeExec(path, content);
			return "write";
		}
		if(read){
			return read(path);
		}
		return "";
	}

	/**
	 * Opens the file in append mode, so existing content is kept and the new content is added at
	 * the end.
	 */
	public void writeExec(String path, String content) throws IOException {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
				path), true))) {
			writer.write(content);
		}
	}

	public String read(String path) throws IOException {
		File file = new File(path);
		StringBuilder stringBuilder = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, ends with "\n" whatever line endings the file
				// used, so an empty file gives an empty string.
				stringBuilder.append(line).append("\n");
			}
		}
		return stringBuilder.toString();
	}

}
