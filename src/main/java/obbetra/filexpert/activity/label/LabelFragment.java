package obbetra.filexpert.activity.label;

import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.adapter.FeListAdapter;

/** The labels tab: the labels of the label content provider, listed like the other file tabs. */
public class LabelFragment extends FeFragmentBase {

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new FeListAdapter(this.activity2, getLoaderId(), this);
    }
}
