package obbetra.filexpert.DataSourceProvider;

import java.io.InputStream;
import java.io.OutputStream;

public interface FeLogicFile {

    /**
     * Get the access stream to the file.
     * @return the file's InputStream.
     */
    InputStream getInputStream();

    /**
     * Get the access stream to the file.
     * @return the file's OutputStream.
     */
    OutputStream getOutputStream();

    /**
     * Get the name of the file
     * @return the file's name.
     */
	String getName();

    /**
     * Get the logic path in title
     * @return the file's path.
     */
	String getHumanReadablePath();
	
	/**
	 * Delete this file.
     */
	boolean delete();
	
	/**
	 * Rename this file.
     */
	boolean renameTo(final String newName);
	
	/**
	 * Check is the file supported by File Explorer.
	 */
	boolean isSupported();

    /**
     * Separate from delete support in general. Virtual directories answer false.
     */
    boolean isSupportFolderDelete();

    //--- below are the properities of file system.

	/**
	 * Check if the parameter file is exists.
     */
	boolean exists();
	
	/**
	 * Get the type of the file
	 * @return TYPE_DIR or TYPE_FILE
     */
	int getType();

    /**
     * Type order depends on TYPE_DIR being greater than TYPE_FILE, since it subtracts types to put
     * directories first.
     */
    static final public int TYPE_FILE = 0;
    static final public int TYPE_DIR = 1;

	long getSize();
	long lastModified();
	long length();
	
	/**
	 * Create the parameter file.
	 */
	boolean create(String name, int type);
	
	/**
	 * Get the system physical/absolute path.
	 */
	String getPath();
	
	boolean mkdir();
	
	FeLogicFile[] listFiles();
	FeLogicFile getParentLogicFile();

	/**
	 * Get the parameter of the Logic File.
     */
	FeLogicFile getFile(FeLogicFile currentDir, String name);

	/**
	 * Give out the attached provider object to caller.
     */
	FeDataProvider getAttachedDataProvider();
}
