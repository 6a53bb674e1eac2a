package com.valvolio.tag;

/**
 * A file filed under a tag (table tag_file).
 */
public class VOTagFiles {
	private final String name;
	private final String path;

	public VOTagFiles(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
