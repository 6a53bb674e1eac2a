package de.innosystec.unrar.rarfile;

/**
 * Stand-in for java-unrar's main header (the de.innosystec package is not served), over junrar's.
 */
public class MainHeader {
	private final com.github.junrar.rarfile.MainHeader header;

	public MainHeader(com.github.junrar.rarfile.MainHeader header) {
		this.header = header;
	}

	public void print() {
		if (header != null) {
			header.print();
		}
	}
}
