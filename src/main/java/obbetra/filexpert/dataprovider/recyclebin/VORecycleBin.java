package obbetra.filexpert.dataprovider.recyclebin;

import java.util.Date;

/**
 * One file in the recycle bin: where it was, its name and type, when it was deleted and where it
 * is kept now.
 */
public class VORecycleBin {
	private final String uuid;
	private final String filePath;
	private final String fileName;
	private final int fileType;
	private final Date deleteTime;
	private final String recycleBinPath;

	public VORecycleBin(String uuid, String filePath, String fileName, int fileType, Date deleteTime,
			String recycleBinPath) {
		this.uuid = uuid;
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileType = fileType;
		this.deleteTime = deleteTime;
		this.recycleBinPath = recycleBinPath;
	}

	public String getUuid() {
		return uuid;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public Date getDeleteTime() {
		return deleteTime;
	}

	public String getRecycleBinPath() {
		return recycleBinPath;
	}
}
