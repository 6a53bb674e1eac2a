/*
 * A CopyTask variant with the second constructor argument fixed to true. It hands each file to
 * PasteResolver.resolvePaste along with the operation and deleteSource. recordEntry calls
 * setOption on the source model when the resolved target path needs permission.
 */
package obbetra.filexpert.presenter.operation.service.transfer2;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.service.paste.PasteResolver;
import obbetra.filexpert.presenter.operation.service.paste.copy.CopyTask;
import obbetra.filexpert.util2.PermissionUtils2;

public class ScanTask extends CopyTask {

    public ScanTask(int index, boolean sync) {
        super(index, true, sync);
    }

    @Override
    protected int transferFile(FileInfo target, FileInfo entry) {
        return PasteResolver.resolvePaste(target, entry, operation, deleteSource);
    }

    @Override
    protected void recordEntry(FileInfo entry) {
        // Source mode 256 suppresses the setOption call whatever the path.
        boolean special = operation.getSourceMode() == 256;

        String path = entry.getPath3();
        boolean isDirectory = entry.isDirectory();
        String targetPath = PasteResolver.resolveTargetPath(path);
        if (PermissionUtils2.needsPermission(targetPath) && !special) {
            srcModel.setOption(path, isDirectory);
        }
    }
}
