package obbetra.filexpert.orm.dao;

/**
 * The signed-in account's FolderMapping row (table G_CLOUD_ACCOUNT) under the name the settings
 * screen uses. GCloudAccountDao reads its rows as UserAccount, so they cast to either name.
 */
public class UserAccount extends FolderMapping {

    public String getUserName() {
        return getName();
    }
}
