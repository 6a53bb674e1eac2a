/*
 * Plain data holder for one settings row. It carries a type code the screen switches on, a title
 * with an optional subtitle, detail, icon and footer, and checked and enabled state. viewType
 * defaults to 1; the three-argument constructor replaces it, and ViewSettingActivity passes 2 for
 * its toggle rows.
 */
package obbetra.filexpert.view.activity.setting;

import android.graphics.drawable.Drawable;

public class SettingItem {

    /**
     * A code chosen by the screen that creates the item; ViewSettingActivity uses it to dispatch
     * clicks.
     */
    private int type;
    private int iconResId;
    private Drawable icon;
    private String title;
    private String subtitle;
    /**
     * detail and footer stay null until they are set, and checked starts false and enabled starts
     * true.
     */
    private String detail = null;
    private String footer = null;
    private boolean checked = false;
    private boolean enabled = true;
    private int viewType = 1;

    public SettingItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * The third argument is stored as viewType.
     */
    public SettingItem(int type, String title, int checkbox) {
        this.type = type;
        this.title = title;
        this.viewType = checkbox;
    }

    public int getType() {
        return type;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFooter() {
        return footer;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getViewType() {
        return viewType;
    }

}
