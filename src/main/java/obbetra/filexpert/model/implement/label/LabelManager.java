/*
 * Declares the label operations over two tables: creating, renaming and removing labels, and
 * adding, counting, fetching and deleting labelled files. Integer results follow DbLabelManager's
 * convention: 1 for success, 2 for failure.
 */
package obbetra.filexpert.model.implement.label;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileNodeFactory;

public interface LabelManager extends FileNodeFactory {
	public int countLabelFiles(final long labelId);

	public int addFilesToLabel(long labelId, List fileInfos);

	public int updateLabel(String oldName, String newName, int color);

	public int removeLabels(List fileInfos);

	public int deleteLabelFiles(List fileInfos);

	public FileInfo getLabelItem(final long labelFileId);

	public int insertLabel(String labelName, int color);

	public List getAllLabels();
}
