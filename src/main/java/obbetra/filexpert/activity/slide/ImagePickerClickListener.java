package obbetra.filexpert.activity.slide;

import android.content.DialogInterface;
import android.content.Intent;

import obbetra.filexpertcore.dialog.FeDialog;

/** The picture dialog: pick a picture to attach, or drop the one attached. */
class ImagePickerClickListener implements DialogInterface.OnClickListener {
	private final FeedbackActivity activity;
	private final FeDialog.Builder builder;

	ImagePickerClickListener(FeedbackActivity activity, FeDialog.Builder builder) {
		this.activity = activity;
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == 0) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			activity.startActivityForResult(pick, activity.pickImageRequestCode);
		} else {
			activity.attachmentFile = null;
			activity.addPictureView.setImageDrawable(null);
		}
	}
}
