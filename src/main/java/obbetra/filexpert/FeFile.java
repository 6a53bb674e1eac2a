package obbetra.filexpert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of the local file system by its path; VfsWrapper.FeFileObject extends it for remote
 * (VFS) locations and falls back to it when the location cannot be resolved.
 */
public class FeFile {
	private File mFile;

	public FeFile(String absolutePath) {
		mFile = new File(absolutePath);
	}

	public FeFile(String directoryPath, String filename) {
		mFile = new File(directoryPath, filename);
	}

	public boolean isLocalFile() {
		return true;
	}

	public File getFile() {
		return mFile;
	}

	public String getName() {
		return mFile.getName();
	}

	public String getNameOnly() {
		return mFile.getName();
	}

	public String getPath() {
		return mFile.getPath();
	}

	public String getParent() {
		return mFile.getParent();
	}

	public String[] list() {
		return mFile.list();
	}

	public FeFile[] listFiles() {
		String[] names = mFile.list();
		if (names == null) {
			return null;
		}
		FeFile[] files = new FeFile[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new FeFile(mFile.getPath(), names[i]);
		}
		return files;
	}

	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	public boolean isFile() {
		return mFile.isFile();
	}

	public boolean isHidden() {
		return mFile.isHidden();
	}

	public boolean delete() {
		return mFile.delete();
	}

	public boolean renameTo(FeFile dest) {
		return mFile.renameTo(dest.getFile());
	}

	public boolean mkdir() {
		return mFile.mkdir();
	}

	public boolean exists() {
		return mFile.exists();
	}

	public long length() {
		return mFile.length();
	}

	public long lastModified() {
		return mFile.lastModified();
	}

	public InputStream getInputStream() {
		try {
			return new FileInputStream(mFile);
		} catch (IOException e) {
			return null;
		}
	}

	public OutputStream getOutputStream() {
		try {
			return new FileOutputStream(mFile);
		} catch (IOException e) {
			return null;
		}
	}

	public void createNewFile() {
		try {
			mFile.createNewFile();
		} catch (IOException e) {
		}
	}
}
