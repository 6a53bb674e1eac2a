/*
 * Shows an editable share comment, prefilled from string resources with the item name and link. On
 * OK it writes the edited text through SocialShareUtil on a background thread. The from argument
 * picks the wording for an app share or a cloud file share; any other value leaves the field
 * empty. shareTo is passed through unchanged to writeComment.
 */
package obbetra.filexpert.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.socialshare.SocialShareUtil;

public class ShareCommentDlg implements DialogInterface.OnClickListener {

	/**
	 * Values for the from argument, which select the comment wording.
	 */
	public static final int APP_SHARE = 1;
	public static final int CLOUD_SHARE = 2;

	public FileLister m_context;
	public int shareTo;
	private View v;
	
	public ShareCommentDlg(FileLister context, String name, String fileLink,int share,int from) {
		
		m_context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.share_comment_dlg, null);
		
		shareTo = share;
		EditText et = (EditText) v.findViewById(R.id.share_comment_edit);
		// For APP_SHARE the text is the app-share phrase, name, the add phrase and the link,
		// joined by single spaces.
		String comment = "";
		switch (from) {
		case APP_SHARE:
			comment = m_context.getString(R.string.social_share_android_app) 
			+ " " + name + " " + m_context.getString(R.string.social_share_add) 
			+ " " + fileLink;
			break;
		case CLOUD_SHARE:
			comment = m_context.getString(R.string.social_share_file) 
			+ " " + name + " " + m_context.getString(R.string.social_share_add) 
			+ " " + fileLink;
			break;
		}
		et.setText(comment);
		
		new AlertDialog.Builder(context)
				.setTitle(R.string.edit_share_comment).setView(v)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.Okay,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								// The comment is written off the UI thread, and the text is read
								// from the inflated view v inside that thread.
								new Thread() {
									public void run() {
										super.run();
										EditText et = (EditText) v.findViewById(R.id.share_comment_edit);
										String comment = et.getText().toString();
										SocialShareUtil
												.writeComment(comment,shareTo);
									};
								}.start();
								
							}
						}).show();
	}

	/**
	 * Does the same write as the OK button, but only for BUTTON1, the older name for the positive
	 * button. Other buttons do nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {

		if (which == DialogInterface.BUTTON1) {

			new Thread() {
				public void run() {
					super.run();
					EditText et = (EditText) v.findViewById(R.id.share_comment_edit);
					String comment = et.getText().toString();
					SocialShareUtil
							.writeComment(comment,shareTo);
				};
			}.start();
			
		}

	}

}
