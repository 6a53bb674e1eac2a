/*
 * FileTask whose item, for an offset of zero or more, comes from the store used as a LabelManager;
 * a negative offset looks the item up by path.
 */
package obbetra.filexpert.presenter.operation.service.file.task;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.label.LabelManager;

public class RangeTask extends FileTask {
	private long offset;

	public RangeTask(int taskId, String path, long offset) {
		super(taskId, path);
		this.offset = offset;
	}

	@Override
	protected FileInfo loadItem() {
		return offset >= 0 ? ((LabelManager) super.store).getLabelItem(offset) : super
				.loadItem();
	}
}
