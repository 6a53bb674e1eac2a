/*
 * Holds an icon resource id for a third-party login event, readable through getIconRes.
 */
package obbetra.filexpert.view.activity.login.newlogin;

public class ThirdLoginEvent {
    private Integer iconRes;

    public ThirdLoginEvent(Integer iconRes) {
        this.iconRes = iconRes;
    }

    public Integer getIconRes() {
        return iconRes;
    }
}
