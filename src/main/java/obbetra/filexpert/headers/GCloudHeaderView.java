package obbetra.filexpert.headers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The header of the cloud drive screen: the account it shows (the "tab_name" extra). */
public class GCloudHeaderView {
    private final Activity activity;

    public GCloudHeaderView(Activity activity) {
        this.activity = activity;
    }

    public View createView() {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine();
        view.setText(activity.getIntent().getStringExtra("tab_name"));
        return view;
    }
}
