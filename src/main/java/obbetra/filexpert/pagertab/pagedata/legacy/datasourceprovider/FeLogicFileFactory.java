/*
 * Resolves paths and files to FeLogicFile objects by asking a data provider that implements
 * FeLogicFileDataProvider to build one from the full path. The methods differ in where the
 * provider comes from: the local mode of the current tab, a provider passed in, the current
 * fragment chosen by the path's form, or an explicit mode and tab. Only getFeLogicFile(String) and
 * getFeLogicFileFromTab fall back to a local file instance. The other lookups return null when the
 * provider is missing or of another kind.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import java.io.File;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;

public class FeLogicFileFactory {
	public static FeLogicFile getFeLogicFile(File file) {
		// Always asks the local-directory provider of the current tab; the result is null if that
		// provider is missing or can't make logic files.
		FeDataProvider fDataProvider = FileLister.getInstance().getProvider(Mode.LOCAL_DIR_MODE,FileLister.getInstance().getCurrentTabId());
		FeLogicFile logicFile = null;
		if (fDataProvider != null && fDataProvider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider tmpProvider = (FeLogicFileDataProvider) fDataProvider;
			logicFile = tmpProvider.getWritableLogicFileFromFullPath(file.getPath());
		}
		return logicFile;
	}

	public static FeLogicFile getFeLogicFile(String path, FeDataProvider dataProvider) {
		FeLogicFile logicFile = null;
		// instanceof is false for null, so a null provider gives a null result.
		if (dataProvider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider tmpProvider = (FeLogicFileDataProvider) dataProvider;
			logicFile = tmpProvider.getWritableLogicFileFromFullPath(path);
		}
		return logicFile;
	}

	public static FeLogicFile getFeLogicFile(String path) {
		// With no FileLister instance there are no tabs to ask, so a local file is built directly.
		if (FileLister.getInstance() == null) {
			return LocalFileDataProvider.getLocalFeLogicFileInstance(path);
		} else {
			return getFeLogicFileFromTab(path);
		}
	}

	public static FeLogicFile getFeLogicFileFromTab(String path) {
		FeLogicFile logicFile;
		// local paths use the local provider, everything else the VFS provider
		int tabType = (path.startsWith("file://") || path.startsWith("/")) ? Mode.LOCAL_DIR_MODE : Mode.VFS_MODE;
		final BaseFragment fragment = FileLister.getInstance().getCurrentFragment();
		FeDataProvider dataProvider = fragment.getProvider(tabType);
		if (dataProvider != null && dataProvider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider tmpProvider = (FeLogicFileDataProvider) dataProvider;
			logicFile = tmpProvider.getWritableLogicFileFromFullPath(path);
		} else {
			// Falls back to a local file instance whenever the fragment has no usable provider for
			// that mode, even for a non-local path.
			logicFile = LocalFileDataProvider.getLocalFeLogicFileInstance(path);
		}
		return logicFile;
	}

	public static FeLogicFile getFeLogicFileUseCurrentProvider(String path) {
		// Uses the lister's running mode and current tab, so the result depends on what is
		// currently shown.
		return getFeLogicFileUseProvider(path, FileLister.getInstance().mRunningMode, FileLister.getInstance()
				.getCurrentTabId());
	}

	public static FeLogicFile getFeLogicFileUseProvider(String path, int mRunningMode, int currentTabId) {
		FeLogicFile logicFile = null;

		FeDataProvider dataProvider = FileLister.getInstance().getProvider(mRunningMode, currentTabId);
		if (dataProvider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider tmpProvider = (FeLogicFileDataProvider) dataProvider;
			logicFile = tmpProvider.getWritableLogicFileFromFullPath(path);
		}
		return logicFile;
	}
}
