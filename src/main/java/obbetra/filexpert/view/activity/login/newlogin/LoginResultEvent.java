/*
 * Holds one Integer that NewLoginFragment's event-bus subscriber passes to loginWithPlatform as a
 * provider key.
 */
package obbetra.filexpert.view.activity.login.newlogin;

public class LoginResultEvent
{
    private Integer value;

    public LoginResultEvent(Integer value)
    {
        this.value = value;
    }

    public Integer getValue()
    {
        return value;
    }

}
