package obbetra.filexpertcore;

import obbetra.filexpert.R;

/** The view ids the core library's screens look up, from the app's resources. */
public class IdResources {
	public static final int customview_empty = R.id.customview_empty;
	public static final int empty_file = R.id.empty_file;
	public static final int fragment_progress_dialog = R.id.fragment_progress_dialog;
	public static final int linear_layout_select = R.id.linear_layout_select;
	public static final int linearlayout_contain_count = R.id.linearlayout_contain_count;
	public static final int linearlayout_spinner = R.id.linearlayout_spinner;
	public static final int localfile_recyclerview = R.id.localfile_recyclerview;
	public static final int path_spinner = R.id.path_spinner;
	public static final int relative_spinner = R.id.relative_spinner;
	public static final int swipe_container = R.id.swipe_container;
	public static final int tv_count = R.id.tv_count;
	public static final int tv_count_name = R.id.tv_count_name;
	public static final int tv_memory_count = R.id.tv_memory_count;
	public static final int tv_memory_name = R.id.tv_memory_name;
	public static final int title = R.id.title;
	public static final int function = R.id.function;
	public static final int googleButton = R.id.googleButton;
	public static final int localButton = R.id.localButton;
}
