/*
 * Builds and shows an editable share-comment dialog as soon as it is constructed. The constructor
 * inflates a layout that holds an edit box and prefills it with a localized sentence built from
 * the content and the link. OK then sends the edited text, with the stored shareTo target, to
 * SocialShareUtil.writeComment on a new background thread.
 */
package obbetra.filexpert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import obbetra.filexpert.socialshare.SocialShareUtil;
import obbetra.filexpert.util.MessageBox;

//分享评论框，用于应用分享和云文件分享
public class ShareCommentDlg implements DialogInterface.OnClickListener{
	public FileLister m_context;
	private View view;
	
	//应用和云分享标识
	public static final int APP_SHARE = 1;
	public static final int CLOUD_SHARE = 2;
	
	/**
	 * Set from shareTypeTo and passed unchanged to writeComment. It is separate from
	 * shareFromType, which only picks the prefill wording.
	 */
	public int	shareTo;	//分享类型
	
	//参数：分享内容、链接、分享类型、来源
	public ShareCommentDlg(FileLister c, String content, String extra, int shareTypeTo, int shareFromType)
	{
		m_context = c;
		LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.share_comment_dlg, null);
		shareTo = shareTypeTo;

		final EditText et = (EditText)view.findViewById(R.id.share_comment_edit);

		final MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(m_context);
		String text = "";

		//应用分享固定格式
		switch(shareFromType)
		{
		case APP_SHARE:
			// Four pieces are joined by single spaces: app label, content, "add" label, extra.
			text = m_context.getString(R.string.social_share_android_app) + " " + content + " " + m_context.getString(R.string.social_share_add) + " " + extra;
			break;
		case CLOUD_SHARE:
			text = m_context.getString(R.string.social_share_file) + " " + content + " " + m_context.getString(R.string.social_share_add) + " " + extra;
			break;
		}
		et.setText(text);
		
		dialog.setTitle(m_context.getString(R.string.edit_share_comment));
		dialog.setLeftButtonLst(m_context.getString(R.string.Okay), new View.OnClickListener() {
			public void onClick(View v) {
				// The write runs on a fresh thread so the click handler returns at once. The text
				// is read when the thread runs, not at click time.
				new Thread(){
					public void run()
					{
						super.run();
						String comment = et.getText().toString();
						SocialShareUtil.writeComment(comment, shareTo);
					}
				}.start();
				
			}
		});
		// Cancel has no listener, so it does nothing beyond what MessageBox does by default.
		dialog.setRightButtonLst(m_context.getString(R.string.cancel), null);
		dialog.addExtraView(view);
		dialog.show();
	}
	
	/**
	 * Only BUTTON_POSITIVE acts. It reads the comment from the inflated view and writes it on a
	 * new thread, as the OK button does; other buttons are ignored.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			new Thread(){
				public void run()
				{
					super.run();
					EditText et = (EditText)view.findViewById(R.id.share_comment_edit);
					String comment = et.getText().toString();
					SocialShareUtil.writeComment(comment, shareTo);
				}
			}.start();
		}
	}
}
