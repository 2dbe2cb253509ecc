package com.minevan.poetlite;

/**
 * One entry of the file browser: a file or folder name, or "../" for the parent folder.
 */
class FileEntry {
	String name;
	boolean directory;

	FileEntry(String name, boolean directory) {
		this.name = name;
		this.directory = directory;
	}
}
