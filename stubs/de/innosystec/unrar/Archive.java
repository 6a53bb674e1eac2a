package de.innosystec.unrar;

import com.github.junrar.volume.Volume;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;
import de.innosystec.unrar.rarfile.MainHeader;

/**
 * Stand-in for java-unrar's Archive (the de.innosystec package is not served): the same calls,
 * done by junrar. Opened with test set, it tries the password at once: {@link #isPass()} then
 * tells whether the archive's first file can be read with it.
 */
public class Archive implements Closeable {
	private final File file;
	private final com.github.junrar.Archive archive;
	private boolean pass = true;

	public Archive(File file) throws RarException, IOException {
		this(file, null, "", false);
	}

	public Archive(File file, String password, boolean test) throws RarException, IOException {
		this(file, null, password, test);
	}

	public Archive(File file, final UnrarCallback callback, String password, boolean test) throws RarException, IOException {
		this.file = file;
		com.github.junrar.UnrarCallback progress = callback == null ? null : new com.github.junrar.UnrarCallback() {
			@Override
			public boolean isNextVolumeReady(Volume volume) {
				return callback.isNextVolumeReady(null);
			}

			@Override
			public void volumeProgressChanged(long current, long total) {
				callback.volumeProgressChanged(current, total);
			}
		};
		try {
			archive = new com.github.junrar.Archive(file, progress, password == null || password.isEmpty() ? null : password);
		} catch (com.github.junrar.exception.RarException e) {
			throw new RarException(e);
		}
		if (test) {
			pass = testPassword();
		}
	}

	private boolean testPassword() {
		try {
			if (archive.isEncrypted()) {
				return archive.getPassword() != null;
			}
			for (com.github.junrar.rarfile.FileHeader header : archive.getFileHeaders()) {
				if (!header.isDirectory()) {
					if (!header.isEncrypted()) {
						return true;
					}
					archive.extractFile(header, new OutputStream() {
						@Override
						public void write(int b) {
						}

						@Override
						public void write(byte[] b, int off, int len) {
						}
					});
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** False when the archive, opened for a test, can't be read with the password it was given. */
	public boolean isPass() {
		return pass;
	}

	public File getFile() {
		return file;
	}

	public boolean isEncrypted() throws RarException {
		try {
			return archive.isEncrypted();
		} catch (com.github.junrar.exception.RarException e) {
			throw new RarException(e);
		}
	}

	public MainHeader getMainHeader() {
		return new MainHeader(archive.getMainHeader());
	}

	public FileHeader nextFileHeader() {
		com.github.junrar.rarfile.FileHeader header = archive.nextFileHeader();
		return header == null ? null : new FileHeader(header);
	}

	public List<FileHeader> getFileHeaders() {
		List<FileHeader> headers = new ArrayList<FileHeader>();
		for (com.github.junrar.rarfile.FileHeader header : archive.getFileHeaders()) {
			headers.add(new FileHeader(header));
		}
		return headers;
	}

	public void extractFile(FileHeader header, OutputStream out) throws RarException {
		try {
			archive.extractFile(header.getHeader(), out);
		} catch (com.github.junrar.exception.RarException e) {
			throw new RarException(e);
		}
	}

	/** Extracts the entry and gives the written file the entry's modification time. */
	public void extractFile(FileHeader header, OutputStream out, File target) throws RarException {
		extractFile(header, out);
		if (target != null) {
			target.setLastModified(header.getMTime().getTime());
		}
	}

	public void close() throws IOException {
		archive.close();
	}
}
