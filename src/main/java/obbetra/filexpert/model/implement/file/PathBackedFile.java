/*
 * Base for FileInfo implementations that route each file operation on a subclass-supplied path
 * through SafFileOps helpers.
 */
package obbetra.filexpert.model.implement.file;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.implement.FileInfo;

public abstract class PathBackedFile implements FileInfo {
	/**
	 * The application instance, captured once when the class loads, for subclasses that need a
	 * Context.
	 */
	protected static Context context = FeApplication.getInstance();

	/**
	 * The path that each operation here passes to SafFileOps; subclasses decide how it is formed.
	 */
	protected abstract String getPath2();

	@Override
	public boolean renameTo2(String newName) {
		boolean result = SafFileOps.renamePath(this.getPath2(), newName);
		return result;
	}

	@Override
	public int countChildren(boolean recursive) {
		// The recursive flag is passed through unchanged.
		return SafFileOps.createPathStatus(this.getPath2(), recursive);
	}

	@Override
	public boolean exists3() {
		boolean exists = SafFileOps.exists2(this.getPath2());
		return exists;
	}

	@Override
	public boolean canRead() {
		boolean deleted = SafFileOps.deleteFile(this.getPath2());
		return deleted;
	}

	@Override
	public InputStream openInputStream() {
		return SafFileOps.openInputStream(this.getPath2());
	}

	@Override
	public OutputStream openOutputStream() {
		return SafFileOps.createOutputStream(this.getPath2());
	}

}
