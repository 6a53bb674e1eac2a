package de.innosystec.unrar.rarfile;

import java.util.Date;

/**
 * Stand-in for java-unrar's file header (the de.innosystec package is not served): one entry of a
 * RAR archive, read by junrar.
 */
public class FileHeader {
	final com.github.junrar.rarfile.FileHeader header;

	public FileHeader(com.github.junrar.rarfile.FileHeader header) {
		this.header = header;
	}

	public com.github.junrar.rarfile.FileHeader getHeader() {
		return header;
	}

	public String getFileNameString() {
		return header.getFileName();
	}

	public String getFileNameW() {
		String name = header.getFileNameW();
		return name == null || name.isEmpty() ? header.getFileName() : name;
	}

	public boolean isUnicode() {
		return header.isUnicode();
	}

	public boolean isDirectory() {
		return header.isDirectory();
	}

	public boolean isEncrypted() {
		return header.isEncrypted();
	}

	public boolean isFileHeader() {
		return header.isFileHeader();
	}

	public long getFullUnpackSize() {
		return header.getFullUnpackSize();
	}

	public Date getMTime() {
		Date time = header.getMTime();
		return time != null ? time : new Date(0);
	}
}
