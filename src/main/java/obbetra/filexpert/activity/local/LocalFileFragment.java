/*
 * Local file list fragment whose adapter creation defers wholly to the FeFragmentBase default.
 */
package obbetra.filexpert.activity.local;

import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;

public class LocalFileFragment extends FeFragmentBase {

    @Override
    public RecyclerView.Adapter createAdapter() {
        return super.createAdapter();
    }

}
