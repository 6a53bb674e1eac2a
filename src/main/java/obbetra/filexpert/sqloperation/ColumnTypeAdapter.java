/*
 * RecyclerView adapter that shows account entries as rows. The constructor builds the item list
 * once: it starts from the registry's model 512 and, when requested, appends the type-6 entries
 * that have a non-negative account id. Each bound row shows one AccountInfo's title, a subtitle or
 * summary, and an icon keyed by its type. The same listener is handed to every view holder, and
 * bindItem stores the AccountInfo on the holder so that a click handler can read it later.
 */
package obbetra.filexpert.sqloperation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;

public class ColumnTypeAdapter extends RecyclerView.Adapter<CopyViewHolder>{
	private Context context;
	private List items;
	/**
	 * Maps an account type to a drawable id; SparseIntArray.get returns 0 for a type that has no
	 * entry.
	 */
	private SparseIntArray iconResources = PermissionUtils.getIconResources();
	private ItemClickListener listener;
	
	public ColumnTypeAdapter(Context context, int dbMode, boolean addSqlInternalDb, ItemClickListener itemClickListener) {
		this.context = context;
		this.listener = itemClickListener;

		items = ModelRegistry.loadModel(512).getItems();
		// Database entries are added only when the caller asks for them and dbMode is not an
		// account type.
		if (addSqlInternalDb && !PermissionUtils.isAccountType(dbMode)) {
			List databaseItems = ModelRegistry.getItemsByType(6);
			if (databaseItems.size() > 0) {
				// drop entries that carry no valid account id
				for (int i = databaseItems.size() - 1; i >= 0; i--) {
					// Walking from the end means remove(i) never shifts an entry that is still to
					// be checked.
					if (((AccountInfo) databaseItems.get(i)).getAccountId() < 0) {
						databaseItems.remove(i);
					}
				}
				items.addAll(databaseItems);
			}
		}
	}

	@Override
	public void onBindViewHolder(CopyViewHolder holder, int pos) {
		bindItem(holder, pos);
	}

	@Override
	public CopyViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
		return inflateViewHolder(viewGroup, pos);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	public CopyViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.az, viewGroup, false);
		return new CopyViewHolder(root, true, true, listener);
	}

	public void bindItem(CopyViewHolder holder, int i) {
		AccountInfo accountInfo = (AccountInfo) items.get(i);
		holder.getItemLayout().setVisibility(View.VISIBLE);
		holder.getTitleView().setText(accountInfo.getTitleRes());
		int accountType = accountInfo.getType();
		// Account types show the subtitle; every other type shows the summary.
		if (PermissionUtils.isAccountType(accountType)) {
			holder.getSubtitleView().setText(accountInfo.getSubtitle());
		} else {
			holder.getSubtitleView().setText(accountInfo.getSummary());
		}
		holder.getIconView().setImageResource(iconResources.get(accountType));

		holder.setAccount(accountInfo);
	}

			
}
