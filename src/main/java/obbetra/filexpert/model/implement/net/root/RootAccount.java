/*
 * Supplies one fixed account entry (account id -1, root path "/", title from a string resource)
 * instead of stored accounts; it never creates accounts from tokens and reports nothing as cached
 * or dirty.
 */
package obbetra.filexpert.model.implement.net.root;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class RootAccount extends CachingNetProvider {

    @Override
    public List getItems() {
        List result = new ArrayList();
        final AccountInfo dbxAcct = new AccountInfo();
        dbxAcct.setType(12304);
        dbxAcct.setPath("/");
        dbxAcct.setAccountId(-1);
        // The display name is the localized text of the same resource used as the title.
        dbxAcct.setName(context.getString(R.string.m5));
        dbxAcct.setTitleRes(R.string.m5);
        result.add(dbxAcct);
        return result;
    }

    @Override
    public boolean isCached(int accountID) {
        return false;
    }

    @Override
    public boolean isDirty(int accountId) {
        return false;
    }

    @Override
    public AccountInfo createNode(DropboxToken token) {
        return null;
    }
}
