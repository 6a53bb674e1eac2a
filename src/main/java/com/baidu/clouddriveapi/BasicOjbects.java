/*
 * Holds the plain data types that the cloud drive API passes around. ShareProperty maps the
 * server's integer share flag to an enum and back. FileData stores one file or directory entry and
 * works out a display path and a parent directory from a raw path that may carry a namespace
 * prefix before ':'. The small classes below it are field-only holders for quota, binding, error
 * paths and request arguments, with errno starting at -1.
 */
package com.baidu.clouddriveapi;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * @description: 数据结构类
 */

public final class BasicOjbects {
	/**
	 * 类型:
	 * @0:只共享
	 * @1:只公共
	 * @2:共享且公共
	 */
	public enum ShareProperty {
		/**
		 * The integer in each constant is what getValue returns and what create maps back, so
		 * these numbers must match the server's share flag values.
		 */
		SHARE_ONLY(0), 
		PUBLIC_ONLY(1), 
		SHARE_PUBLIC(2), 
		N0_SHARE(-1);
		
		/**
		 * Every constant passes a value, so the -1 default here is always overwritten.
		 */
		private int property = -1;
		
		private ShareProperty() {
		}
		
		private ShareProperty(int pro) {
			property = pro;
		}
		
		/**
		 * Adds the numeric value to the constant name, for example SHARE_PUBLIC prints as
		 * "SHARE_PUBLIC(2)".
		 */
		public String toString() {
			return super.toString() + "(" + property +")";
		}
		
		public int getValue() {
			return property;
		}
		
		/**
		 * Turns a server integer back into a constant. Only 0, 1 and 2 match; any other value,
		 * such as 5 or -1, falls to N0_SHARE, so it never returns null.
		 */
		public static ShareProperty create(int pro) {
			ShareProperty property;
			switch (pro) {
				case 0:
					property = SHARE_ONLY;
					break;
				case 1:
					property = PUBLIC_ONLY;
					break;
				case 2:
					property = SHARE_PUBLIC;
					break;
				default:
					property = N0_SHARE;
					break;
			}
			return property;
		}
	}
	
	/**
	 * One directory listing entry. Callers fill it through the setters, and getPath and
	 * GetParentDir both read the raw path stored here.
	 */
	public static class FileData {
		private ArrayList<String> block_list = new ArrayList<String>();
		private String path;
		private String dir_ref;
		private String filename;
		private int file_size;
		private String s3_handle;
		private String mimetype;
		private boolean is_directory;
		private long server_ctime;
		private long local_ctime;
		private long local_mtime;
		/**
		 * Stays null until setShareProperty is called; create gives N0_SHARE for unknown server
		 * values.
		 */
		private ShareProperty shareProperty;

		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * 目录path需要以'/'结束
		 * @return
		 */
		public String getPath() {
			// remove the prefixed namespace
			return path == null ? null : (String) path.subSequence(path.indexOf(':')+1, path.length());
		}

		public void setFilename(String filename) {
			// Decodes percent-escapes with the platform default charset, and '+' also becomes a
			// space, so "a%20b+c.txt" is stored as "a b c.txt". A name is decoded once here, so
			// passing in an already decoded name that holds '%' or '+' changes it.
			this.filename = URLDecoder.decode(filename);
		}

		public String getFilename() {
			return filename;
		}

		/**
		 * get the parent directory of this file, getPath() should not return null
		 * @return null if the file is root or path==null 
		 */
		public String GetParentDir() {
			// Stays null when the raw path is null or shorter than 2 characters, for example "/".
			String parentDir = null;
			if (path != null && path.length() >= 2) {
				// Works on the path with the namespace prefix removed, so the slash positions
				// below refer to the path without the prefix.
				String tmpPath = getPath();//skip the drive letter
				// The search starts at length-2, so a trailing '/' on a directory is skipped.
				// "ns:/a/b/" becomes "/a/b/", the last '/' at or before index 3 is at 2, and the
				// result is "/a/". "ns:/a/b.txt" also gives "/a/".
				parentDir = tmpPath.substring(0, tmpPath.lastIndexOf('/', tmpPath.length()-2) + 1);
			}
			return parentDir;
		}
		
		public void setFile_size(int file_size) {
			this.file_size = file_size;
		}

		public int getFile_size() {
			return file_size;
		}

		public void setS3_handle(String s3_handle) {
			this.s3_handle = s3_handle;
		}

		public String getS3_handle() {
			return s3_handle;
		}

		public void setIs_directory(boolean is_directory) {
			this.is_directory = is_directory;
		}

		public boolean is_directory() {
			return is_directory;
		}

		public void setServer_ctime(long server_ctime) {
			this.server_ctime = server_ctime;
		}

		public long getServer_ctime() {
			return server_ctime;
		}

		public void setLocal_ctime(long local_ctime) {
			this.local_ctime = local_ctime;
		}

		public long getLocal_ctime() {
			return local_ctime;
		}

		public void setLocal_mtime(long local_mtime) {
			this.local_mtime = local_mtime;
		}

		public long getLocal_mtime() {
			return local_mtime;
		}

		/**
		 * Prints the raw path, so a namespace prefix stays in the output.
		 */
		public String toString() {
			StringBuffer desc = new StringBuffer();
			desc.append(path + ", name = " + filename);
			desc.append(", s3Url = " + s3_handle);
			desc.append(", size = " + file_size);
			desc.append(", is dictory = " + is_directory);
			return desc.toString();
		}

		public String getDir_ref() {
			return dir_ref;
		}

		public void setDir_ref(String dir_ref) {
			this.dir_ref = dir_ref;
		}
		
		public ShareProperty getShareProperty() {
			return shareProperty;
		}
		
		public void setShareProperty(ShareProperty shareProperty) {
			this.shareProperty = shareProperty;
		}
	}

	/**
	 * Quota reply. errno stays -1 until a reply fills it, so -1 shows that nothing has been parsed
	 * yet.
	 */
	public static class GetquotaData {
		public int errno = -1;
		public long total = 0;
		public long usded = 0;
	}

	/**
	 * Binding reply. The sizes start at 0 and errno at -1 until filled.
	 */
	public static class BindData {
		public long total_size = 0;
		public long inc_size = 0;
		public int my_bind = 0; // 0 - no binded; 1 - binded.
		public int errno = -1;
	}

	/**
	 * One failed path from a batch reply, filled by ClouddiskAPIErrorException.parsePathErrList
	 * from each element of the "info" array.
	 */
	public static class reqErrPath {
		public String path;
		public int errno = -1;
	}

	public static class reqOpearateData {
		public String Path;
		public String newname;
		public String destDir;
	}

	public static class reqRenameData {
		public String Path;
		public String newname;
	}

	public static class reqCreateData {
		public String name;
		public String dir_ref;
		public String s3_handle;
		public int errno = -1;
	}

	public static class reqFiledata {
		public String path;
		public String isdir;
	}

	/**
	 * Pairs a string with an integer that defaults to 0.
	 */
	public static class reqStringIntPair {
		public String str;
		public int inter = 0;
	}
}
