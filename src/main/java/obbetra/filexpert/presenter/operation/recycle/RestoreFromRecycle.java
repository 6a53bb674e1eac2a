/*
 * Restores items from the recycle bin by reusing MoveToRecycle's start and finish flow and
 * replacing only the per-item work. Each item's destination directory is derived from its recycle
 * path and created if missing, then a backup intent is sent from the recycle path to that
 * destination. The inherited onFinish no longer refreshes a fragment because onFinish2 is empty.
 */
package obbetra.filexpert.presenter.operation.recycle;

import java.io.File;
import java.util.List;

import obbetra.filexpert.data.account.AccountManager2;
import obbetra.filexpert.model.implement.FileItem;
import obbetra.filexpert.model.implement.recyclebin.RecycleBinUtils;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationHelper;
import obbetra.filexpert.presenter.operation.service.intent.OperationIntents;
import obbetra.filexpert.util2.PathUtils;
import obbetra.filexpert.view.detail.DetailController;

public class RestoreFromRecycle extends MoveToRecycle {

  public RestoreFromRecycle(DetailController provider, OperationDialogPresenter dialog,
      OperationHelper helper) {
    super(provider, dialog, helper);
  }

  @Override protected void initOperation() {
    super.initOperation();
    task.setFailCount(8);
  }

  @Override protected int getOperationType() {
    return provider.mapOperationType(19);
  }

  @Override protected void processItems(List list, FileItem targetItem, boolean override) {
    String mAccountToken = AccountManager2.getInstance().getToken();
    for (Object ob : list) {
      FileItem item = (FileItem) ob;
      String targetDir;
      File destDir;
      // Paths containing the account token get relativePath(..., true) and are created with
      // mkdirs; all others use relativePath(..., false) and RecycleBinUtils.ensureDirTree.
      if (item.getPath().contains(mAccountToken)) {
        targetDir = RecycleBinUtils.relativePath(item.getPath(), true);
        destDir = new File(targetDir);
        if (!destDir.exists()) {
          destDir.mkdirs();
        }
      } else {
        targetDir = RecycleBinUtils.relativePath(item.getPath(), false);
        destDir = new File(targetDir);
        if (!destDir.exists()) {
          RecycleBinUtils.ensureDirTree("", targetDir);
        }
      }

      // Overwritten on each pass, so after the loop the task holds the last item's destination
      // directory.
      task.setPath(destDir.getPath());
      File targetFile = new File(targetDir, item.getName());
      String targetPath;
      // Only an existing regular file at the destination sends the path through
      // PathUtils.resolveFilePath; a missing path or a directory is used as is.
      if (targetFile.isFile()) {
        targetPath = PathUtils.resolveFilePath(targetFile.getPath());
      } else {
        targetPath = targetFile.getPath();
      }
      OperationIntents.startBackup(operationId, item.getPath(), targetPath);
    }
  }

  @Override protected void onFinish2() {
    // no fragment refresh after restoring
  }

  @Override protected void onComplete() {
    task.setSkipCount(2);
    helper.calcChildren(task, true);
  }
}
