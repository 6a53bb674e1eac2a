package obbetra.filexpert.sync;

import obbetra.filexpert.helper.FileOpener;

/** The name typed in the new-folder dialog makes that folder in the folder shown. */
public class CreateFolderListener implements FileOpener.InputListener {
	private final SelectFolderActivity activity;

	public CreateFolderListener(SelectFolderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInput(String input) {
		activity.createFolder(input);
	}
}
