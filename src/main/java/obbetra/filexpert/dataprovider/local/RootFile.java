/*
 * Represents a file as seen through shell output, building entries by parsing lines of ls -l -a,
 * run via Exec, in either the toolbox layout or the busybox layout with an added link count
 * column. Static helpers run ls on a path and turn its lines into RootFile arrays, dropping . and
 * .. and lines too short to parse. Instance methods list, create, rename and delete through shell
 * commands whose arguments are wrapped by quoteForShell. Each entry keeps two codes from the first
 * ls character: type (0 other, 1 directory, 2 link) and subType.
 */
package obbetra.filexpert.dataprovider.local;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.Exec;
import obbetra.filexpert.util.RootShell;

public class RootFile {

	/**
	 * subType codes: regular files, directories and links all share FILE_NORMAL, and the layout
	 * parsers pick column positions by subType.
	 */
	public static final int FILE_BLOCK_DEVICE = 0;
	public static final int FILE_CHAR_DEVICE = 1;
	public static final int FILE_SOCKET = 2;
	public static final int FILE_PIPE = 3;
	public static final int FILE_NORMAL = 99;
	public static final int FILE_UNKONOW = 100;

	private String name;
	private String perms;
	private String owner;
	private String ownerGrp;
	private String linkTo;
	private long lastModify;
	private long length;
	private File file;
	private int type;
	private int subType;
	/**
	 * True for entries parsed from ls and for the fixed root entry, false for placeholders built
	 * from a parent and name, and cleared after a successful delete.
	 */
	private boolean exist = false;
	private boolean isLinks = false;
	private String parentPath;
	private String path;

	public static RootFile getRootFileForRootDir() {
		// Synthetic entry with directory type and modification time 0; with parentPath and name
		// both "/", the constructor gives path "/".
		return new RootFile(File.separator, "rwxrwxrwx", "root", "root", File.separator, null, 0, 1,
				FILE_NORMAL, 0);
	}

	public static RootFile getNonExistRootFile(RootFile parent, String name) {
		return new RootFile(parent, name);
	}

	// Wraps an argument in single quotes for the shell, escaping embedded single quotes
	static String quoteForShell(String arg) {
		// For example it's becomes 'it'\''s': the quote closes, an escaped quote follows and
		// quoting reopens; a null argument becomes the text null.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/**
	 * Placeholder for a name not yet on disk: file and perms stay null, type and subType stay 0
	 * and exist stays false.
	 */
	private RootFile(RootFile parent, String name) {
		this.name = name;
		this.parentPath = parent.getPath();
		this.path = DirTreeHelper.appendPath(this.parentPath, name);
	}

	private RootFile(String name, String perms, String owner, String ownerGrp, String parentPath, String linkTo, long length,
			int type, int subType, long lastModify) {

		this.name = name;
		this.perms = perms;
		this.owner = owner;
		this.ownerGrp = ownerGrp;
		this.linkTo = linkTo;
		this.lastModify = lastModify;
		this.length = length;
		this.type = type;
		this.subType = subType;
		this.parentPath = parentPath;
		// Joins without doubling the separator: parent "/" with name "system" gives "/system", and
		// parent "/system" with name "bin" gives "/system/bin".
		if (parentPath.equals(File.separator)) {
			if (name.equals(File.separator)) {
				this.path = File.separator;
			} else {
				this.path = File.separator + name;
			}
		} else {
			this.path = parentPath + File.separator + name;
		}
		this.file = new File(path);
		exist = true;
		if (linkTo != null) {
			isLinks = true;
		} else {
			isLinks = false;
		}
	}

	public boolean exist() {
		return exist;
	}

	public long length() {
		return length;
	}

	public String getName() {
		return name;
	}

	public String getPerms() {
		return perms;
	}

	public String getPath() {
		return path;
	}

	public File getFile() {
		return file;
	}

	public int getType() {
		return type;
	}

	public int getSubType() {
		return subType;
	}

	public long lastModified() {
		return lastModify;
	}

	public String getOwner() {
		return owner;
	}

	public String getOwnerGrp() {
		return ownerGrp;
	}

	public boolean isLinkDir() {
		return isLinks;
	}

	public String getParent() {
		return parentPath;
	}

	public String getLinkTo() {
		return linkTo;
	}

	public RootFile getLinkToRootFile() {
		// Lists the target's parent directory and returns the entry whose full path equals linkTo,
		// resolved against the parent directory when relative, or null.
		String target = (linkTo == null || linkTo.startsWith(File.separator)) ? linkTo
				: DirTreeHelper.appendPath(parentPath, linkTo);
		String lastDir = DirTreeHelper.getPreviousDir(target);
		StringBuffer sb = new StringBuffer();
		int ret = Exec.getInstance().execute(String.format("ls -l -a %s", quoteForShell(lastDir)), sb);
		if (ret < 0 || sb == null)
			return null;
		String[] sresult = new String(sb).split("\n");
		if (sresult == null)
			return null;
		RootFile[] files = new RootFile[sresult.length];
		for (int i = 0; i < sresult.length; i++) {
			files[i] = creatRootFileFromLs(sresult[i], lastDir);
			if (files[i] != null && files[i].getPath().equals(target)) {
				return files[i];
			}
		}
		return null;
	}

	public boolean mkdir() {
		boolean rt = true;
		String targetDir = DirTreeHelper.appendPath(parentPath, name);
		File f = new File(targetDir);
		// A directory the app can already see counts as made, with no shell call.
		if (f.canRead() && f.exists()) {
			return true;
		}
		// An entry that came from ls already exists, so when Java access could not confirm it the
		// call fails without running mkdir.
		if (exist) {
			return false;
		} else {
			StringBuffer s = new StringBuffer();
			StringBuffer e = new StringBuffer();
			int ret = Exec.getInstance().execute(String.format("mkdir %s", quoteForShell(targetDir)), s, e);
			// An already existing directory counts as success
			if (ret < 0 && !e.toString().contains("exists")) {
				rt = false;
			}
		}
		return rt;
	}

	public boolean mkSubDir(String name) {
		RootFile f = new RootFile(this, name);
		return f.mkdir();
	}

	public boolean renameTo(String newFileName) {
		boolean rt = false;
		if (exist) {
			// newFileName goes to mv as given, not joined with the parent; on success name and
			// path come from it, e.g. /data/new.txt gives name new.txt.
			int ret = Exec.getInstance().execute(
					String.format("mv %s %s", quoteForShell(path), quoteForShell(newFileName)), null);
			if (ret >= 0) {
				rt = true;
				File mvFile = new File(newFileName);
				name = mvFile.getName();
				path = mvFile.getPath();
			}
		}
		return rt;
	}

	public boolean delete() {
		boolean rt = true;
		// Nothing to delete counts as success, links are refused without running anything, and rm
		// -r removes directories along with their contents.
		if (exist) {
			if (isLinks) {
				rt = false;
			} else {
				boolean ret = RootShell.exec(String.format("rm -r %s", quoteForShell(path)));
				rt = ret;
				if (rt) {
					exist = false;
				}
			}
		}
		return rt;
	}

	public RootFile[] listFiles() {
		// Only directories and links are listed; type 0 entries, which include devices, pipes and
		// sockets, return null.
		if (type != 0) {
			StringBuffer sb = new StringBuffer();
			int ret = Exec.getInstance().execute(String.format("ls -l -a %s", quoteForShell(path)), sb);
			if (ret < 0 || sb == null) {
				return null;
			}
			String[] sresult = new String(sb).split("\n");
			if (sresult == null)
				return null;
			List<RootFile> tempFiles = new ArrayList<>();
			// Lines that do not parse, such as the leading total line, are dropped along with .
			// and .., so an empty directory gives an empty array.
			for (int i = 0; i < sresult.length; i++) {
				RootFile tmpFile = creatRootFileFromLs(sresult[i], path);
				if (tmpFile != null) {
					String tmpFileName = tmpFile.getName();
					if (!tmpFileName.equals(".") && !tmpFileName.equals("..")) {
						tempFiles.add(tmpFile);
					}
				}
			}
			RootFile[] files = new RootFile[tempFiles.size()];
			return tempFiles.toArray(files);
		}
		return null;
	}

	public static RootFile creatRootFileFromFile(File file) {
		RootFile rfile = null;
		// File.isFile is false for directories and for paths the app cannot stat, so those are
		// found by listing the parent and matching the name; ls on a single file prints one line,
		// parsed against its parent.
		if (file.isFile()) {
			StringBuffer sb = new StringBuffer();
			int ret = Exec.getInstance().execute(String.format("ls -l -a %s", quoteForShell(file.getPath())), sb);
			if (ret >= 0 && sb != null) {
				rfile = creatRootFileFromLs(new String(sb), file.getParent());
			}
		} else {
			String queryPath;
			if (file.getPath().equals(File.separator)) {
				queryPath = File.separator;
			} else {
				queryPath = file.getParent();
			}
			String[] sresult = getLsResults(queryPath);
			if (sresult != null && sresult.length != 0) {
				RootFile[] files;
				if (file.getPath().equals(File.separator)) {
					files = creatRootFilesFromLs(sresult, File.separator);
				} else {
					files = creatRootFilesFromLs(sresult, file.getParent());
				}
				int cnt = files.length;
				for (int i = 0; i < cnt; i++) {
					RootFile rootFile = files[i];
					if (rootFile.getName().equals(file.getName())) {
						rfile = rootFile;
						break;
					}
				}
			}
		}
		return rfile;
	}

	public static RootFile creatRootFileFromPath(String path) {
		if (path.equals(File.separator)) {
			return getRootFileForRootDir();
		}
		return creatRootFileFromFile(new File(path));
	}

	public static RootFile getRootFile(RootFile parent, String fileName) {
		// Returns the named child if the listing has it, a placeholder if it does not, and null
		// for a type 0 parent or a failed listing.
		if (parent.getType() != 0) {
			RootFile[] files = parent.listFiles();
			if (files != null) {
				int cnt = files.length;
				for (int i = 0; i < cnt; i++) {
					RootFile child = files[i];
					if (child.getName().equals(fileName))
						return child;
				}
				return new RootFile(parent, fileName);
			}
		}
		return null;
	}

	public static RootFile[] creatRootFilesFromLs(String[] ls, String dir) {
		// Returns null only for missing or empty input; otherwise an array, possibly empty.
		if (ls == null || ls.length == 0)
			return null;
		List<RootFile> tempFiles = new ArrayList<>();
		for (int i = 0; i < ls.length; i++) {
			if (i == 8) {
				Log.v("Root Execute", "Step here");
			}
			RootFile tmpFile = creatRootFileFromLs(ls[i], dir);
			if (tmpFile != null) {
				if (tmpFile.getName().equals(".") || tmpFile.getName().equals(".."))
					continue;
				else {
					Log.v("Root Execute", "Process " + tmpFile.getName() + " Index " + i);
					tempFiles.add(tmpFile);
				}
			}
		}
		RootFile[] files = new RootFile[tempFiles.size()];
		return tempFiles.toArray(files);
	}

	public static String[] getLsResults(String path) {
		StringBuffer sb = new StringBuffer();
		int ret = Exec.getInstance().execute(String.format("ls -l -a %s", quoteForShell(path)), sb);
		// A negative exit code gives null; otherwise the raw lines, including any total line, are
		// returned unparsed.
		if (ret < 0 || sb == null) {
			return null;
		}
		String strb = new String(sb);
		return strb.split("\n");
	}

	public static RootFile creatRootFileFromLs(String ls, String dir) {
		if (TextUtils.isEmpty(ls)) {
			return null;
		}
		RootFile file = null;
		// Splits on runs of spaces. A numeric second token, the link count, selects the busybox
		// layout. A line too short for an entry (the "total N" line ls prints first) is none.
		String[] items = ls.split("[ ]+");
		if (items.length < 6) {
			return null;
		}
		try {
			// For a line starting -rw-r--r-- root root 1024, the second token root fails
			// Integer.valueOf, so the toolbox parser is used.
			Integer.valueOf(items[1]);
			// busybox ls
			file = creatRootFileFromBusyBoxLs(items, dir);
		} catch (NumberFormatException e) {
			// origin ls
			file = creatRootFileFromLsNormal(items, dir);
		}
		return file;
	}

	public static RootFile creatRootFileFromLsNormal(String[] items, String parentPath) {
		long length = 0;
		String linkto = null;
		int type = getFileType(items[0].charAt(0));
		int subType = getFileSubType(items[0].charAt(0));
		String timeStr;
		String name;
		String perms;
		String owner;
		String ownerGrp;
		int step = 0;
		perms = items[0].substring(1);
		owner = items[1];
		ownerGrp = items[2];
		timeStr = "1970-01-01 08:00";
		// Regular files have a size column, so the name is token 6; directories and links lack it,
		// name at 5; devices carry two extra columns before date and time, name at 7; pipes,
		// sockets and unknown kinds have the name at 5.
		switch (subType) {
		case FILE_NORMAL:
			switch (type) {
			case 0:
				length = Long.valueOf(items[3]);
				timeStr = items[4] + " " + items[5];
				step = 6;
				break;
			case 1:
			case 2:
				if (type == 2) {
					linkto = items[items.length - 1];
				}
				timeStr = items[3] + " " + items[4];
				step = 5;
				break;
			default:
				break;
			}
			break;
		case FILE_BLOCK_DEVICE:
		case FILE_CHAR_DEVICE:
			timeStr = items[5] + " " + items[6];
			step = 7;
			break;
		default:
			timeStr = items[3] + " " + items[4];
			step = 5;
			break;
		}
		name = items[step];
		// Tokens up to "->" are rejoined with single spaces, so tokens my and file.txt at 6 and 7
		// give "my file.txt", and runs of spaces in a name collapse to one.
		for (int i = step + 1; i < items.length && !items[i].equals("->"); i++) {
			name += " " + items[i];
		}

		RootFile mFile;
		// The time parses as yyyy-MM-dd HH:mm in the default time zone; text that does not fit
		// keeps the entry with modification time 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {

			mFile = new RootFile(name, perms, owner, ownerGrp, parentPath, linkto, length, type, subType, sdf.parse(timeStr)
					.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			mFile = new RootFile(name, perms, owner, ownerGrp, parentPath, linkto, length, type, subType, 0);
		}
		return mFile;
	}

	public static RootFile creatRootFileFromBusyBoxLs(String[] items, String parentPath) {
		try {
			// A numeric third token as well sends the line to the toolbox parser; otherwise the
			// columns are mode, link count, owner, group and size, then three skipped tokens and
			// the name at 8.
			Integer.valueOf(items[2]);
			return creatRootFileFromLsNormal(items, parentPath);
		} catch (Exception e) {
			long length = 0;
			String linkto = null;
			int type = getFileType(items[0].charAt(0));
			int subType = getFileSubType(items[0].charAt(0));
			String timeStr;
			String name;
			String perms;
			String owner;
			String ownerGrp;
			int step = 8;
			perms = items[0].substring(1);
			owner = items[2];
			ownerGrp = items[3];
			timeStr = "1970-01-01 08:00";
			switch (subType) {
			case FILE_NORMAL:
				switch (type) {
				case 0:
					length = Long.valueOf(items[4]);
					break;
				case 2:
					linkto = items[items.length - 1];
					break;
				default:
					break;
				}
				break;
			case FILE_BLOCK_DEVICE:
			case FILE_CHAR_DEVICE:
				// Device lines hold one more column before the name, so it starts at 9.
				step = 9;
				break;
			default:
				if (type == 2) {
					linkto = items[items.length - 1];
				}
				break;
			}
			name = items[step];
			for (int i = step + 1; i < items.length && !items[i].equals("->"); i++) {
				name += " " + items[i];
			}
			RootFile mFile;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				mFile = new RootFile(name, perms, owner, ownerGrp, parentPath, linkto, length, type, subType, sdf.parse(
						timeStr).getTime());
			} catch (ParseException e1) {
				e1.printStackTrace();
				mFile = new RootFile(name, perms, owner, ownerGrp, parentPath, linkto, length, type, subType, 0);
			}
			return mFile;
		}
	}

	public static int getFileType(char typeChar) {
		int type;
		// Only d and l are told apart; every other character, including b, c, p and s, gives 0.
		switch (typeChar) {
		case 'd':
			type = 1;
			break;
		case 'l':
			type = 2;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}

	private static int getFileSubType(char typeChar) {
		int type;
		switch (typeChar) {
		case '-':
		case 'd':
		case 'l':
			type = FILE_NORMAL;
			break;
		case 'c':
			type = FILE_CHAR_DEVICE;
			break;
		case 'p':
			type = FILE_PIPE;
			break;
		case 'b':
			type = FILE_BLOCK_DEVICE;
			break;
		case 's':
			type = FILE_SOCKET;
			break;

		default:
			type = FILE_UNKONOW;
			break;
		}
		return type;
	}
}
