/*
 * Describes a file that may live with any provider: stream access, size and date, listing, rename,
 * delete and creation, plus a link back to the FeDataProvider it belongs to.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import java.io.InputStream;
import java.io.OutputStream;

public interface FeLogicFile {
	/**
	 * Type codes used by getType and create.
	 */
	public final static int TYPE_FILE = 0;
	public final static int TYPE_DIR = 1;
	public final static int TYPE_START_USER_DEFINED = 2;
	
	public boolean isSupported();
	
	public boolean isSupportFolderDelete();
	
	public FeDataProvider getAttachedDataProvider();

	public InputStream getInputStream();
	
	public OutputStream getOutputStream();

	public long getSize();

	public long length();
	
	public boolean exists();
	
	public String getName();
	
	public boolean delete();

	public boolean renameTo(String string);
	
	public FeLogicFile getFile(FeLogicFile src, String destPath);

	public String getPath();
	
	public String getHumanReadablePath();
	
	public FeLogicFile[] listFiles();
	
	public long lastModified(); 
	
	public FeLogicFile getParentLogicFile();

	public boolean create(String url, int type);
	
	public int getType();

	public boolean mkdir();
}
