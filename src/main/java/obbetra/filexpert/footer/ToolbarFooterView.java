package obbetra.filexpert.footer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * The footer while files wait to be pasted: paste them into the folder the list shows (through
 * the copy dialog, opened there; a network provider's files by their URIs), or cancel and empty the paste list.
 */
public class ToolbarFooterView extends FooterViewBuilder implements View.OnClickListener {
	/** The request the copy dialog answers when the paste is done. */
	public static final int REQUEST_PASTE = 316;

	private final FeMainActivityBase activity;

	public ToolbarFooterView(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public View buildFooterView() {
		LinearLayout row = new LinearLayout(activity);
		addButton(row, R.id.footer_paste,
				activity.getString(R.string.paste) + " (" + activity.getPasteList().size() + ")", this);
		addButton(row, R.id.footer_paste_cancel, activity.getString(R.string.cancel), this);
		return row;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.footer_paste_cancel) {
			activity.clearPasteList();
			activity.updateFooter(activity.getCurrentFragment());
			return;
		}
		FeContentProviderClient client = activity.getContentProviderClient();
		// a network provider's files (ids above 4096) are copied from their URIs, the others from their paths
		boolean uriMode = client.getContentProviderId(Uri.parse(activity.getPasteList().get(0))) > 4096;
		ArrayList<String> paths = new ArrayList<String>();
		for (String uri : activity.getPasteList()) {
			paths.add(uriMode ? uri : CommonUtils.getPathFromUri(client, Uri.parse(uri)));
		}
		Intent intent = new Intent(activity, FileCopyToActivity.class);
		intent.putStringArrayListExtra("FILE_PATH_LIST", paths);
		intent.putExtra("START_PATH",
				CommonUtils.getPathFromUri(client, activity.getCurrentFragment().getDataManager().getUri()));
		intent.putExtra("IS_CUT", activity.isPasteCutMode());
		intent.putExtra("IS_FILE_OPER", true);
		intent.putExtra("IS_URI", uriMode);
		intent.putExtra("SHOW_TAB_LIMIT", 1);
		intent.putExtra("DLG_TITLE", R.string.paste);
		activity.startActivityForResult(intent, REQUEST_PASTE);
	}
}
