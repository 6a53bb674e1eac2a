/*
 * Maps a numeric task type to the progress subclass and title string that display it. Each case
 * builds a new instance, which registers itself under a new task id. Any type not listed, such as
 * 2, gets null, so callers must check the result. Type 32 uses SpinnerProgress, which takes no
 * title.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;

import obbetra.filexpert.R;

public class OperationProgressFactory {
	public static OperationProgress create(Activity activity, int taskType){
		OperationProgress progress = null;
		switch(taskType){
		case 1:
            progress = new FolderOperationItem(activity, activity.getString(R.string.di));
			break;
		case 5:
            progress = new FileOperationItem(activity, activity.getString(R.string.e7));
			break;
		case 6:
            progress = new FileOperationItem(activity, activity.getString(R.string.i_));
			break;
		case 7:
            progress = new FolderOperationItem(activity, activity.getString(R.string.e4));
			break;
		case 18:
            progress = new FileOperationItem(activity, activity.getString(R.string.e8));
			break;
		case 19:
            progress = new PromptProgress(activity, activity.getString(R.string.q7));
			break;
		case 20:
            progress = new FolderOperationItem(activity, activity.getString(R.string.br));
			break;
		case 27:
            progress = new StorageOperationItem(activity, activity.getString(R.string.cy));
			break;
		case 28:
            progress = new StorageOperationItem(activity, activity.getString(R.string.gw));
			break;
		case 29:
            progress = new FolderOperationItem(activity, activity.getString(R.string.me));
			break;
        case 30:
            progress = new TransferProgress(activity, activity.getString(R.string.dg));
            break;
		case 31:
            progress = new FolderOperationItem(activity, activity.getString(R.string.y9));
			break;
		case 32:
            progress = new SpinnerProgress(activity);
			break;
		}
		return progress;
	}
}
