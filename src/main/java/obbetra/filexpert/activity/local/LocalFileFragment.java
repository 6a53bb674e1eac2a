package obbetra.filexpert.activity.local;

import android.support.v7.widget.bk;

import obbetra.filexpert.FeFragmentBase;

/**
 * Local file tab that uses the base adapter unchanged.
 */
public class LocalFileFragment extends FeFragmentBase {

    @Override
    public bk createAdapter() {
        return super.createAdapter();
    }

}
