/*
 * Builds the single storage account shown for local files: one AccountInfo rooted at "/". Its used
 * space is total memory minus available memory, both taken from StorageUtils.
 */
package obbetra.filexpert.model.implement.file.local;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class LocalStorageRoot extends FileEntryFactory {
    @Override
    public List getItems() {
        ArrayList<AccountInfo> accountList = new ArrayList<>();
        AccountInfo localInfo = new AccountInfo();
        localInfo.setNameRes(R.string.g1);//设置名字
        localInfo.setPath("/");
        long totalSpace = StorageUtils.getTotalMemory(context);
        long freeSpace = StorageUtils.getAvailableMemory(context);
        // Used space is derived, not read: 32000 total and 12000 available give 20000 used, in
        // whatever unit StorageUtils returns.
        localInfo.setUsedSpace(totalSpace - freeSpace); //占用空间，总空间减去可用空间
        localInfo.setTotalSpace(totalSpace); //总空间
        localInfo.setFlags(256);
        accountList.add(localInfo);

        return accountList;
    }
}
