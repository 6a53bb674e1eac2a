/*
 * Wraps either a label or a labelled file as one browsable file node. Exactly one of two roles
 * applies. A FileLink label can be the synthetic root that lists all labels, or a named label that
 * lists its files from the database. A MediaItem label file is backed by a real path on disk and
 * lists that directory's entries. Every getter checks whether label is set and reads the matching
 * fields from it; otherwise it reads from labelFile. getProperties exposes ids, color, counts and
 * a numeric labelType to callers such as DbLabelManager.
 */
package obbetra.filexpert.model.implement.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.orm.dao.FileLink;
import obbetra.filexpert.orm.dao.MediaItem;
import obbetra.filexpert.orm.dao.base.LabelDao;
import obbetra.filexpert.orm.dao.base.LabelFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.util2.ThumbnailLoader;

/**
 * Label wrapper
 *
 */
public class LabelItem extends PathBackedFile {

	public LabelItem(Context context, String path) {
		this.labelContext = context;
		// The path decides the role: the root path makes a synthetic root label, and a single name
		// under the root loads that label from the database. Any other path becomes a label file
		// filled from the file system.
		if (path.equals(getLabelRootPath()))
			label = createRootLabel();
		else if (isLabelChildPath(path))
			label = loadLabel(path);
		else
			labelFile = newLabelFile(path);
	}

	public LabelItem(Context context, FileLink label, MediaItem labelFile) {
		this.labelContext = context;
		this.label = label;
		this.labelFile = labelFile;
	}

	private void listLabels(final List list) {
		List labels = DaoManager.getBoxDao().loadAll();
		if (labels.size() > 0) {
			for (FileLink l : (List<FileLink>) labels) {
				// These fields are set in memory only: owner gives getName, active makes
				// isDirectory true, and title gives getPath3 as root plus separator plus name.
				l.setOwner(l.getUrl());
				l.setActive(true);
				l.setTitle(getLabelRootPath() + File.separator + l.getUrl());
				list.add(new LabelItem(labelContext, l, null));
			}
		}
	}

	private void listChildren(final List list, boolean includeHidden) {
		File[] files = new File(labelFile.getMime()).listFiles();
		if (files != null) {
			for (File f : files)
				if (includeHidden || !f.getName().startsWith(".")) {
					MediaItem labelFile = new MediaItem();
					// Children inherit the parent's label id but are not written to the database,
					// which is why they are marked temporary.
					labelFile.setDuration(this.labelFile.getDuration());
					fillLabelFile(labelFile, f);
					LabelItem labelItem = new LabelItem(labelContext, null, labelFile);
					labelItem.setTemporary(true);
					list.add(labelItem);
				}
		}
	}

	private void fillLabelFile(MediaItem labelFile, File file) {
		labelFile.setMime(file.getPath());
		labelFile.setPath(file.getName());
		labelFile.setWidth(file.length());
		labelFile.setHeight(file.lastModified());
		labelFile.setFavorite(!file.isDirectory());
		labelFile.setCaption(FileUtils.getMimeType(file.getName()));
	}

	private void listLabelFileChildren(final List list) {
		if (label != null) {
			List children = DaoManager.getGoogleDao().queryBuilder().where(LabelFileDao.Properties.labelId.eq(label.getLinkId())).list();
			for (MediaItem f : (List<MediaItem>) children) {
				File childFile = new File(f.getMime());
				// Rows whose file is missing are skipped here but not deleted;
				// DbLabelManager.listItems is what removes them.
				if (childFile.exists())
					list.add(new LabelItem(labelContext, null, f));
			}
		}
	}

	private boolean isLabelChildPath(String path) {
		// Requires exactly one name below the root: if the root is one segment, "/root/work"
		// splits into an empty first part, the root and work, giving three parts, while
		// "/root/a/b" gives four and fails.
		return path.startsWith(getLabelRootPath() + File.separator) && path.split(File.separator).length == 3;
	}

	private FileLink loadLabel(String path) {
		// Takes everything after the root and its separator; for "/root/work" this yields "work".
		String labelName = path.substring(getLabelRootPath().length() + 1, path.length());
		FileLink label = (FileLink) DaoManager.getBoxDao().queryBuilder().where(LabelDao.Properties.name.eq(labelName)).unique();
		// Setting the title to the path lets listChildren recognise this label and list its files;
		// the expiry change is not saved here.
		label.setTitle(path);
		label.setOwner(label.getUrl());
		label.setExpiry(DateUtils.currentTimeMillis());
		return label;
	}

	private MediaItem newLabelFile(String path) {
		MediaItem labelFile = new MediaItem();
		fillLabelFile(labelFile, new File(path));
		return labelFile;
	}

	private String getLabelRootPath() {
		return File.separator + labelContext.getString(R.string.lc);
	}

	private FileLink createRootLabel() {
		FileLink label = new FileLink();
		label.setOwner(labelContext.getString(R.string.lc));
		label.setTitle(getLabelRootPath());
		label.setActive(true);
		label.setExpiry(DateUtils.currentTimeMillis());
		return label;
	}

	private int countChildLabelFiles() {
		int count = 0;
		if (label != null)
			count = DaoManager.getGoogleDao().queryBuilder().where(LabelFileDao.Properties.labelId.eq(label.getLinkId())).build()
					.list().size();
		return count;
	}

	@Override
	public Bitmap getThumbnail(boolean fromCache) {
		// Labels use the mime type of their name with "/" as the path, while files use their real
		// path.
		if (label != null)
			return ThumbnailLoader.loadThumbnail(labelContext, FileUtils.getMimeType(label.getUrl()), "/", fromCache);
		else
			return ThumbnailLoader.loadThumbnail(labelContext, FileUtils.getMimeType(labelFile.getPath()), labelFile.getMime(), fromCache);
	}

	@Override
	public Bundle getProperties(String property) {
		Bundle bundle = new Bundle();
		try {
			boolean isLabel = label != null;
			switch (property) {
				// On a label-file item, label is null, so this throws and the catch returns an
				// empty bundle instead of an id.
				case "label_db_id":
					bundle.putLong(property, label.getLinkId());
					break;
				case "label_file_db_id":
					try {
						bundle.putLong(property, labelFile.getMediaId());
					} catch (Exception e) {
						bundle.putLong(property, -1L);
					}
					break;
				case "is_label":
					bundle.putBoolean(property, isLabel);
					break;
				case "label_color":
					// A stored color of -1 passes through unchanged; any other value is shifted
					// down by one, so a stored 3 is reported as 2.
					int color = label.getHits();
					if (color != -1)
						bundle.putInt(property, color - 1);
					else
						bundle.putInt(property, color);
					break;
				case "operation_permission":
					bundle.putString(property, "101");
					break;
				case "label_file_count":
					bundle.putInt(property, countChildLabelFiles());
					break;
				case "all_children_count":
					Bundle children = StorageUtils.querySearchCount(labelFile.getMime());
					bundle.putInt(property, children.getInt("all_children_count"));
					break;
				case "all_children_size":
					Bundle chs = StorageUtils.querySearchSize(labelFile.getMime());
					// The size is only added for directories, since favorite is true for
					// non-directories.
					if(!labelFile.getFavorite())
						bundle.putLong(property, chs.getLong("all_children_size"));
					break;
				case "labelType":
					// Type 1 is the label root, 2 a named label, 3 a database label file and 4 a
					// temporary on-disk child.
					int type = 1;
					if (this.label != null) {
						if (!this.label.getTitle().equals(getLabelRootPath()))
							type = 2;
					} else
						type = temporary ? 4 : 3;
					bundle.putInt(property, type);
					break;
				case "labelName":
					bundle.putString(property, this.label.getUrl());
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	@Override
	public String getName() {
		return label != null ? label.getOwner() : labelFile.getPath();
	}

	@Override
	public String getPath3() {
		return label != null ? label.getTitle() : labelFile.getMime();
	}

	@Override
	public List listChildren(boolean includeHidden) {
		List fileList = new ArrayList();
		if (label != null && label.getTitle().equals(getLabelRootPath()))
			listLabels(fileList);
		else if (label != null && isLabelChildPath(label.getTitle()))
			listLabelFileChildren(fileList);
		else
			listChildren(fileList, includeHidden);
		return fileList;
	}

	@Override
	public boolean renameTo2(String dest) {
		boolean renamed = super.renameTo2(dest);
		if (renamed) {
			// Only the in-memory record follows the rename; the database row keeps its old path
			// unless a caller updates it.
			labelFile.setMime(dest);
			labelFile.setPath(FileUtils.getFileName(dest));
		}
		return renamed;
	}

	@Override
	public long getModifiedTime() {
		return label != null ? label.getExpiry() : labelFile.getHeight();
	}

	@Override
	public long getSize2() {
		return label != null ? 0 : labelFile.getWidth();
	}

	@Override
	protected String getPath2() {
		// Routes the inherited path-based operations through the same path that getPath3 reports.
		return getPath3();
	}

	@Override
	public boolean isDirectory() {
		// Label files store "is not a directory" in favorite, so the flag is inverted here.
		return label != null ? label.isActive() : !labelFile.getFavorite();
	}

	@Override
	public String getMimeType() {
		return label != null ? label.getToken() : labelFile.getCaption();
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	/**
	 * Set to true only for children listed from disk by listChildren; this gives labelType 4.
	 */
	private boolean temporary = false;

	private FileLink label;

	private MediaItem labelFile;

	private Context labelContext;
}
