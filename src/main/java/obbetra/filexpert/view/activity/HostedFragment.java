/*
 * Base fragment that keeps a typed reference to its host, set in onAttach; attaching it to any
 * other kind of activity throws ClassCastException.
 */
package obbetra.filexpert.view.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

public class HostedFragment extends Fragment {

    protected BaseToolbarActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (BaseToolbarActivity) context;
    }
}
