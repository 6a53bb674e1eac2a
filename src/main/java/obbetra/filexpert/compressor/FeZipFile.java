package obbetra.filexpert.compressor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * A zip archive read for extraction: its entries, whose names can be decoded with a chosen
 * encoding (FeZipEntry.setEncode), and the data of each entry.
 */
public class FeZipFile implements Closeable {

	private final ZipFile mZip;

	public FeZipFile(String path) throws IOException {
		mZip = new ZipFile(path);
	}

	public Enumeration<FeZipEntry> entries() {
		final Enumeration<ZipArchiveEntry> e = mZip.getEntries();
		return new Enumeration<FeZipEntry>() {
			@Override
			public boolean hasMoreElements() {
				return e.hasMoreElements();
			}

			@Override
			public FeZipEntry nextElement() {
				return new FeZipEntry(e.nextElement());
			}
		};
	}

	public int size() {
		int n = 0;
		for (Enumeration<ZipArchiveEntry> e = mZip.getEntries(); e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		return n;
	}

	public InputStream getInputStream(FeZipEntry entry) throws IOException {
		return mZip.getInputStream(entry.getArchiveEntry());
	}

	@Override
	public void close() throws IOException {
		mZip.close();
	}
}
