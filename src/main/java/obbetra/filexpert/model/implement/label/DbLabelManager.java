/*
 * Stores labels and their file memberships in two DAO tables and lists labelled files. Labels are
 * FileLink rows reached through DaoManager.getBoxDao(), and label-file rows are MediaItem rows
 * reached through DaoManager.getGoogleDao(). A MediaItem keeps its owning label id in its duration
 * field, which ties the two tables together. Listing under the label root reads the rows from the
 * database and wraps them as LabelItem objects. Other paths fall back to the inherited file
 * listing, and createItem sends archive paths to ArchiveFactory.
 */
package obbetra.filexpert.model.implement.label;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.orm.dao.FileLink;
import obbetra.filexpert.orm.dao.MediaItem;
import obbetra.filexpert.orm.dao.base.LabelDao;
import obbetra.filexpert.orm.dao.base.LabelFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util2.FileUtils;

/**
 * Database implement of label manager
 *
 */
public class DbLabelManager extends FileDataStore implements LabelManager {

	public DbLabelManager(int requestFor) {
		super(requestFor);
	}

	/**
	 * Field mapping shared with LabelItem.fillLabelFile: mime holds the full path, path holds the
	 * display name, width holds the size, height holds the time, and favorite is true for
	 * non-directories.
	 */
	private MediaItem createLabelFile(FileInfo fileInfo, long labelId) {
		MediaItem file = new MediaItem();
		file.setDuration(labelId);
		file.setFavorite(!fileInfo.isDirectory());
		file.setPath(fileInfo.getName());
		file.setMime(fileInfo.getPath3());
		file.setWidth(fileInfo.getSize2());
		file.setCaption(FileUtils.getMimeType(fileInfo.getName()));
		file.setHeight(System.currentTimeMillis());
		return file;
	}

	@Override
	public int countLabelFiles(long labelId) {
		// Counts the rows whose labelId column equals the label id; with no matching rows the
		// result is 0.
		return (int) DaoManager.getGoogleDao().queryBuilder().where(LabelFileDao.Properties.labelId.eq(labelId)).count();
	}

	@Override
	public int addFilesToLabel(long labelId, List fileInfos) {
		try {
			for (FileInfo f : (List<FileInfo>) fileInfos) {
				// The lookup uses the full path, so each file has at most one row here;
				// relabelling a file moves the existing row to the new label instead of adding a
				// second one.
				MediaItem labelFile = DaoManager.getGoogleDao().findByPath(f.getPath3());
				if (labelFile == null)
					DaoManager.getGoogleDao().insert(createLabelFile(f, labelId));
				else {
					labelFile.setDuration(labelId);
					DaoManager.getGoogleDao().update(labelFile);
				}
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns 1 when every file is stored and 2 on the first exception; files handled
			// before the failure stay saved.
			return 2;
		}
	}

	@Override
	public int updateLabel(String oldName, String newName, int color) {
		try {
			// Labels are found by their current name, which is kept in the url field; if the
			// lookup or the update fails, the catch returns 2.
			FileLink label = (FileLink) DaoManager.getBoxDao().queryBuilder().where(LabelDao.Properties.name.eq(oldName)).unique();
			label.setUrl(newName);
			label.setHits(color);
			DaoManager.getBoxDao().update(label);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}

	@Override
	public int removeLabels(List fileInfos) {
		for (FileInfo f : (List<FileInfo>) fileInfos) {
			// The id comes from LabelItem.getProperties, so each entry has to be a label item and
			// not a label file.
			long labelId = f.getProperties("label_db_id").getLong("label_db_id");
			DaoManager.getBoxDao().queryBuilder().where(LabelDao.Properties.id.eq(labelId)).buildDelete().forCurrentThread()
					.executeDeleteWithoutDetachingEntities();
			// The row deletion for this label runs only when the label-file table holds at least
			// one row of any label.
			List labelFiles = DaoManager.getGoogleDao().queryBuilder().build().list();
			if (labelFiles.size() > 0)
				DaoManager.getGoogleDao().queryBuilder().where(LabelFileDao.Properties.labelId.eq(labelId)).buildDelete()
						.forCurrentThread().executeDeleteWithoutDetachingEntities();
		}
		return 1;
	}

	@Override
	public List listItems(int request, String... parmas) {
		// The first parameter becomes a SQL LIKE prefix, so a "/a/b" argument matches every stored
		// path beginning with "/a/b".
		String path = "".concat(parmas[0]).concat("%");
		long labelId = root.getProperties("label_db_id").getLong("label_db_id");
		List files = DaoManager.getGoogleDao().queryBuilder()
				.where(LabelFileDao.Properties.path.like(path), LabelFileDao.Properties.labelId.like(String.valueOf(labelId))).list();
		List fileList = new ArrayList();
		// Only a request whose second parameter contains the lc string is served from the
		// database; any other request uses the inherited listing.
		if (parmas[1].contains(context.getString(R.string.lc))) {
			for (MediaItem file : (List<MediaItem>) files) {
				String rPath = file.getMime();
				File f = new File(rPath);
				// Rows whose file has gone from disk are deleted while listing, so the table sheds
				// stale entries on each visit.
				if (!f.exists())
					DaoManager.getGoogleDao().delete(file);
				else
					fileList.add(new LabelItem(context, rPath));
			}
		} else
			fileList = super.listItems(request, parmas);
		return fileList;
	}

	@Override
	public int deleteLabelFiles(List fileInfos) {
		try {
			for (FileInfo f : (List<FileInfo>) fileInfos) {
				MediaItem file = new MediaItem();
				// A bare MediaItem carrying only the id is enough for the delete; any failure,
				// including an item with no stored id, skips the rest and returns 2.
				file.setMediaId(f.getProperties("label_file_db_id").getLong("label_file_db_id"));
				DaoManager.getGoogleDao().delete(file);
			}
			return 1;
		} catch (Exception e) {
		}
		return 2;
	}

	@Override
	public FileInfo getLabelItem(long labelFileId) {
		MediaItem file = (MediaItem) DaoManager.getGoogleDao().queryBuilder().where(LabelFileDao.Properties.id.eq(labelFileId)).unique();
		// The item is wrapped as a file item with no label, so all its getters read from the
		// MediaItem.
		return new LabelItem(context, null, file);
	}

	@Override
	protected FileInfo createItem(final String path, final int requestFor) {
		if (!ArchiveUtils.isArchiveFile(path))
			return new LabelItem(context, path);
		else
			return ArchiveFactory.open(path, "");
	}

	@Override
	public int insertLabel(String labelName, int color) {
		try {
			FileLink label = new FileLink();
			label.setUrl(labelName);
			label.setHits(color);
			// The expiry field holds the creation time, which LabelItem.getModifiedTime reports
			// for labels.
			label.setExpiry(System.currentTimeMillis());
			DaoManager.getBoxDao().insert(label);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}

	@Override
	protected String defaultPathFor(final int requestFor) {
		// This is the same root path that LabelItem.getLabelRootPath builds, so the default
		// location opens the label root.
		return File.separator.concat(context.getString(R.string.lc));
	}

	@Override
	public List getAllLabels() {
		return DaoManager.getBoxDao().loadAll();
	}

}
