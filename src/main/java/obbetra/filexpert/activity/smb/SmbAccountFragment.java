/*
 * Lists SMB accounts. createAdapter binds an SmbTabAdapter to the host activity, this fragment and
 * its loader id, and createEmptyView shows an SMB-specific tip when the list is empty. The list
 * can be searched, but it cannot be refreshed or fully selected.
 */
package obbetra.filexpert.activity.smb;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.SmbTabAdapter;

public class SmbAccountFragment extends FeFragmentBase {

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new SmbTabAdapter(getActivity(), getLoaderId(), this);
    }

    @Override
    public boolean canRefreshList() {
        return false;
    }

    @Override
    public boolean canSelectAll() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.smb_ftp_empty_file, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_empty_tip);
        tv.setText(R.string.empty_smb_account_tip);
        tv.setBackground(null);
        return view;
    }
}
