/*
 * Setting adapter for the FTP info screen. It fills the child types that BaseSettingAdapter leaves
 * to bindChildExtra, choosing by item.getType() rather than by the view type that routed the item
 * here. When a type 3 item has no subtitle, the overridden bindDescription shows the stored FTP
 * user name and password in the action layout. Because bindDescription is overridden, base types 1
 * and 2 also go through this null-subtitle logic.
 */
package obbetra.filexpert.view.activity.setting.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.setting.SettingItem;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class FtpInfoAdapter extends BaseSettingAdapter {
    public FtpInfoAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindChildExtra(SettingItemHolder childHolder, SettingItem item) {
        // This is getType(), a different value from the getViewType() that sent the item to this
        // method.
        int viewType = item.getType();
        // Hides the description first, and bindDescription then shows either the subtitle or the
        // credentials.
        if (viewType == 3) {
            childHolder.contentLayout.setVisibility(View.GONE);
            childHolder.iconImage.setVisibility(View.GONE);
            childHolder.descriptionText.setVisibility(View.GONE);
            childHolder.extraText.setVisibility(View.GONE);
            setCheckVisible(childHolder, false, item);
            bindDescription(childHolder, item);
        } else if (viewType == 4 || viewType == 5) {
            childHolder.contentLayout.setVisibility(View.GONE);
            childHolder.actionLayout.setVisibility(View.GONE);
            childHolder.descriptionText.setVisibility(View.GONE);
            childHolder.iconImage.setVisibility(View.GONE);
            childHolder.arrowImage.setVisibility(View.GONE);
            setCheckVisible(childHolder, false, item);
            childHolder.extraText.setVisibility(View.VISIBLE);
            childHolder.extraText.setText(item.getDetail());
            childHolder.extraText.setTextColor(activity.getResources().getColor(ThemeHelper.resolveColorAttr(activity, R.attr.a0)));
        }
        // The title is set for every type that reaches here, without the enabled-state coloring
        // that bindTitle applies.
        childHolder.titleText.setText(item.getTitle());
    }

    @Override
    protected void bindDescription(SettingItemHolder childHolder, SettingItem item) {
        // Only null counts as missing here. An empty subtitle is shown as a visible, empty
        // description, whereas the base class hides it.
        if (item.getSubtitle() == null) {
            childHolder.descriptionText.setVisibility(View.GONE);
            if (item.getType() == 3) {
                childHolder.actionLayout.setVisibility(View.VISIBLE);
                // Both values default to "admin" when none has been stored.
                String userName = PreferenceUtils.getString3(activity, "ftp_user_name", "admin");
                String password = PreferenceUtils.getString3(activity, "ftp_password", "admin");
                TextView userNameText = (TextView) childHolder.actionLayout.findViewById(R.id.sg);
                TextView passwordText = (TextView) childHolder.actionLayout.findViewById(R.id.si);
                userNameText.setText(userName);
                passwordText.setText(password);
            } else {
                // Hidden in the other branches so a recycled holder does not keep credentials from
                // an earlier type 3 row.
                childHolder.actionLayout.setVisibility(View.GONE);
            }
        } else {
            childHolder.actionLayout.setVisibility(View.GONE);
            childHolder.descriptionText.setVisibility(View.VISIBLE);
            childHolder.descriptionText.setText(item.getSubtitle());

        }
    }

}
