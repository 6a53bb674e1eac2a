package obbetra.filexpert.dataprovider.plugin;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class PluginPagesTest {

	/** The tool page's plug-in manager finds no plug-in installed: only its fixed entry is listed. */
	@Test
	public void pluginManagerFindsNoneInstalled() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ToolURL, DIR_ENTER_MODE.FORWARD, 12);
		final LegacyPageData<?> tools = pageAt(lister, ClassDataProvider.ToolURL);
		tap(tools, lister.getString(R.string.plugin_mgr));
		final String fixed = lister.getString(R.string.plugin_mgr);
		waitFor(() -> tools.getCurrentProvider() instanceof PluginDataProvider
				&& tools.getCurrentProvider().getContentsNames().equals(Arrays.asList(fixed)));
	}
}
