package obbetra.filexpert.compressor;

import java.io.UnsupportedEncodingException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * One entry of an FeZipFile. Its name is decoded from the raw bytes stored in the archive with the
 * encoding set by setEncode (archives made on other systems often store names in a local code
 * page); with no encoding set, or one that is not supported, the archive's own decoding is kept.
 */
public class FeZipEntry {

	private final ZipArchiveEntry mEntry;
	private String mEncode;

	FeZipEntry(ZipArchiveEntry entry) {
		mEntry = entry;
	}

	ZipArchiveEntry getArchiveEntry() {
		return mEntry;
	}

	public void setEncode(String encode) {
		mEncode = encode;
	}

	public String getName() {
		byte[] raw = mEntry.getRawName();
		if (mEncode != null && raw != null && !mEntry.getGeneralPurposeBit().usesUTF8ForNames()) {
			try {
				return new String(raw, mEncode);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return mEntry.getName();
	}

	public boolean isDirectory() {
		return mEntry.isDirectory();
	}
}
