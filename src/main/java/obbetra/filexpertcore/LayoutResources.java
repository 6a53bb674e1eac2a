package obbetra.filexpertcore;

import obbetra.filexpert.R;

/** The layouts of the core library's screens, from the app's resources. */
public class LayoutResources {
	public static final int qrh__listview_container = R.layout.qrh__listview_container;
	public static final int default_empty_file = R.layout.default_empty_file;
	public static final int plugin_main_layout = R.layout.plugin_main_layout;
	public static final int plugin_startup_layout = R.layout.plugin_startup_layout;
}
