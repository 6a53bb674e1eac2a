/*
 * Turns scanned files into SearchEntity rows and stores them. As a ScanCallback it converts a
 * java.io.File in processFile, converts a list of FileInfo in filterList, and writes each batch
 * with insertOrReplaceAll. Both fromFile and convert read the same five properties (directory
 * flag, size, path, name, modified time) and pass them to buildEntity, so both sources produce
 * rows of the same shape.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.scan.ScanCallback;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class FileEntityConverter extends DaoWrapper implements ScanCallback {

    public FileEntityConverter(AbstractDao dao) {
		super(dao);
	}

    /**
     * Directories get size 0 and type "folder" whatever size is passed; files keep the passed size
     * and get their type from FileUtils.getFileType. The name, path, modified time and extension
     * are set the same way for both kinds.
     */
    private SearchEntity buildEntity(boolean isDirectory, long size, String path, String name, long modified) {
		SearchEntity entity = new SearchEntity();
		if (isDirectory) {
			entity.setFile(Boolean.valueOf(true));
			entity.setSize(Long.valueOf(0L));
			entity.setType("folder");
		} else {
			entity.setFile(Boolean.valueOf(false));
			entity.setSize(Long.valueOf(size));
			String fileType = FileUtils.getFileType(name);
			entity.setType(fileType);
		}
		entity.setName(name);
		entity.setPath(path);
		entity.setModified(Long.valueOf(modified));
		String extension = FileUtils.getExtension(name);
		entity.setExtension(extension);
		return entity;
	}

	@Override
    public Object processFile(File file) {
		return fromFile(file);
	}

    public SearchEntity convert(FileInfo info) {
		boolean isdirectory = info.isDirectory();
		long size = info.getSize2();
		String path = info.getPath3();
		String name = info.getName();
		long modifiedtime = info.getModifiedTime();
		return buildEntity(isdirectory, size, path, name, modifiedtime);
	}

	@Override
    public void onBatch(List list) {
		// insertOrReplaceAll replaces a row that shares a key with an incoming one instead of
		// failing, so storing the same entries again does not stop the batch.
		insertOrReplaceAll(list);
	}

    public SearchEntity fromFile(File f) {
		boolean isdir = f.isDirectory();
		long length = f.length();
		String path = f.getPath();
		String name = f.getName();
		long lastModified = f.lastModified();
		return buildEntity(isdir, length, path, name, lastModified);
	}

	@Override
    public List filterList(List datas) {
		if (datas == null) {
			return null;
		}
		List result = new ArrayList(datas.size());
		for (FileInfo o : (List<FileInfo>) datas) {
			SearchEntity fe = convert(o);
			result.add(fe);
		}
		return result;
	}
}
