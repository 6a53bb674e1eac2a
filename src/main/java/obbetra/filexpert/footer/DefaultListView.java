package obbetra.filexpert.footer;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.adapter.FeListAdapter;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpertcore.ContentListFragmentBase;

/**
 * The compact footer of a list: while rows are selected, the selection's details and copy or cut
 * into the paste list; else where the list stands.
 */
public class DefaultListView extends FooterViewBuilder implements View.OnClickListener {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public DefaultListView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
		if (fragment != null && fragment.getAdapterBase() instanceof FeListAdapter
				&& fragment.getFileAdapter().isSelectMode()) {
			LinearLayout row = new LinearLayout(activity);
			addButton(row, R.id.footer_detail, activity.getString(R.string.detail), this);
			if (canPaste()) {
				addButton(row, R.id.footer_copy, activity.getString(R.string.copy), this);
				addButton(row, R.id.footer_cut, activity.getString(R.string.cut), this);
			}
			return row;
		}
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		if (fragment != null && fragment.getDataManager() != null) {
			view.setText(fragment.getDataManager().getCurrentPath());
		}
		return view;
	}

	/** Whether the rows selected may go into the paste list, which pastes them by their paths. */
	protected boolean canPaste() {
		return true;
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> uris = ((FeListAdapter) fragment.getAdapterBase()).getSelectedUris();
		if (v.getId() == R.id.footer_detail) {
			int providerId = uris.isEmpty() ? 0
					: activity.getContentProviderClient().getContentProviderId(Uri.parse(uris.get(0)));
			FileOpener.showFileInfo(activity, uris, providerId);
		} else if (activity.addToPaste(uris, v.getId() == R.id.footer_cut)) {
			// leaving select mode shows the paste footer
			fragment.resetAdapterState();
		}
	}
}
