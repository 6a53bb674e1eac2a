/*
 * Opens an account entry by reading the stored account id from the entry's properties. It then
 * loads the matching SmbAccount through the DAO query builder and hands it to the shared
 * OperationPresenter for its uploadAccount step.
 */
package obbetra.filexpert.view.action;

import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.base.SmbAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;

public class OpenSmbAccountAction extends ItemClickHandler {

    public OpenSmbAccountAction(HomeFragment homeFragment) {
        super(homeFragment);
    }

    @Override
    protected void openEntry(FileItemHolder itemHolder) {
        // The id is read from the properties stored under "account_id", using the same key again
        // inside that bundle.
        long id = itemHolder.getFileInfo().getProperties("account_id").getLong("account_id");
        SmbAccount smbAccount = (SmbAccount) DaoManager.getNoteDao()
                .createQueryBuilder()
                .where(SmbAccountDao.Properties.Id.eq(id))
                .unique();

        // Nothing else happens locally; all further handling of the account belongs to the
        // presenter.
        OperationPresenter.getInstance().uploadAccount(smbAccount);
    }
}
