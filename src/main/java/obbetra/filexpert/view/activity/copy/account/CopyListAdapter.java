/*
 * Lists AccountInfo entries as rows for the copy screen. The constructor picks entries by the
 * account_list_type argument: 0 takes the items of model 512 and appends type-6 items whose
 * account id is not negative, 1 takes only the model 512 items, 2 takes the single item for the
 * given data and account ids, and any other value leaves the list null so getItemCount reports 0.
 * Each row shows the title, then the subtitle for special data types or the path otherwise, and an
 * icon looked up by data id.
 */
package obbetra.filexpert.view.activity.copy.account;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;

public class CopyListAdapter extends RecyclerView.Adapter {
    private List items;
    private SparseIntArray iconMap;
    private CopyItemClickListener listener;

    public CopyListAdapter(Bundle args, CopyItemClickListener clickListener) {
        this.iconMap = PermissionUtils.getIconMap();
        this.listener = clickListener;
        int listType = args.getInt("account_list_type");
        switch (listType) {
            case 0:
                this.items = ModelRegistry.loadModel(512).getItems();
                List accounts = ModelRegistry.getItemsByType(6);
                if (accounts.size() > 0) {

                    // Walking down from the end keeps removals from shifting unvisited entries:
                    // with account ids [2, -1, -1], index 2 and then index 1 are removed, leaving
                    // [2], where a forward loop would skip the second -1.
                    for (int i = accounts.size() - 1; i >= 0; --i) {
                        if ((((AccountInfo) accounts.get(i)).getAccountId()) < 0) {
                            accounts.remove(i);
                        }
                    }

                    this.items.addAll(accounts);
                }
                break;
            case 1:
                this.items = ModelRegistry.loadModel(512).getItems();
                break;
            case 2:
                this.items = new ArrayList();
                this.items.add(ModelRegistry.getItem(args.getInt("data_id"), args.getInt("account_id")));
                break;
            default:
                break;
        }
    }

    public CopyViewHolder createHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.az, parent, false);
        // Both flags are true, so the subtitle and icon views that bindViewHolder uses are always
        // looked up.
        return new CopyViewHolder(layout, true, true, listener);
    }

    public void bindViewHolder(CopyViewHolder holder, int position) {
        // Every entry is bound as an AccountInfo.
        AccountInfo account = (AccountInfo) this.items.get(position);
        holder.getItemLayout().setVisibility(View.VISIBLE);
        holder.getTitleView().setText(account.getTitle());
        int dataId = account.getDataId();
        if (PermissionUtils.isSpecialType(dataId)) {
            holder.getSubtitleView().setText(account.getSubtitle());
        } else {
            holder.getSubtitleView().setText(account.getPath());
        }

        // SparseIntArray.get returns 0 when the data id has no mapped icon.
        holder.getIconView().setImageResource(this.iconMap.get(dataId));
        holder.setAccount(account);
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((CopyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
