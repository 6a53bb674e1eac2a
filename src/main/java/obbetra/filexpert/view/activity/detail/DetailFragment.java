/*
 * Builds the details screen: onCreateView reads the arguments and inflates the layout, and
 * setupRecyclerView picks the entry to show and attaches a DetailAdapter over it in a vertical
 * list.
 */
package obbetra.filexpert.view.activity.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.view.contextmenu.SelectionManager;

/**
 * Displays info about selected files.
 */
public class DetailFragment extends Fragment {

    private View rootView;
	private long fileId;
	private boolean fromOtherApp;
	private String path;
	private boolean fromDown;
	private boolean openDetailWithFolder;
	private DetailAdapter adapter;
	private boolean fromPhotoViewActivity;
	private int dataId;

	/**
	 * External or downloaded paths are wrapped directly. Otherwise a single selection gives that
	 * item, several selections give the model root (the adapter then reads positions from
	 * SelectionManager), and outside selection mode the root or the item at path is used. In
	 * selection mode with nothing selected, the entry stays null.
	 */
	private FileInfo selectEntry(FileModel source) {
   
		FileInfo entry = null;
   
		if (fromOtherApp || fromDown) {
			entry = new DelegatingFileInfo(getActivity(), null, new File(path));
		} else {
			SelectionManager selectionManager = SelectionManager.getInstance();
			if (selectionManager.isSelectMode()) {
				if (selectionManager.getSelectedCount() == 1) {
					ArrayList<Integer> positions = selectionManager.getSortedPositions();
					entry = source.getItem(positions.get(0));
				} else if (selectionManager.getSelectedCount() > 1) {
					entry = source.getRoot();
				}
			} else {
				entry = openDetailWithFolder? source.getRoot() : source.getItemByPath(path);
			}
		}
   
		return entry;
   }


    private void setupRecyclerView() {
        RecyclerView detailRecyclerView = (RecyclerView) rootView.findViewById(R.id.jc);
        FileModel source = ModelProvider.getCachedModelById(fileId);
        FileInfo entry = selectEntry(source);
        // dataId becomes the adapter's fileType and fromPhotoViewActivity its fromOtherApp flag;
        // this class's own fromOtherApp only chooses where the entry comes from.
        adapter = new DetailAdapter(getActivity(), entry, source, rootView, dataId, fromPhotoViewActivity, openDetailWithFolder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        detailRecyclerView.setAdapter(adapter);
        detailRecyclerView.setLayoutManager(layoutManager);
        detailRecyclerView.setHasFixedSize(true);
    }

	/**
	 * Null until onCreateView has run.
	 */
	public DetailAdapter getAdapter() {
		return adapter;
	}

    @Override
    public @Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        rootView = inflater.inflate(R.layout.bk, container, false);
	        Bundle data = getArguments();

	        // getArguments must be set. A missing data_id gives -1, which matches none of the
	        // fileType codes the adapter checks, so the path row stays plain text.
	        fileId = data.getLong("id", 0);
	        dataId = data.getInt("data_id", -1);
	        fromOtherApp = data.getBoolean("from_other_app");
	        path = data.getString("path");
	        fromDown = data.getBoolean("isFromDown", false);
	        openDetailWithFolder = data.getBoolean("open_detail_with_folder", false);//是否打开点击的文件所在组
			fromPhotoViewActivity = data.getBoolean("isFromPhotoViewActivity", false);
	        setupRecyclerView();
	        return rootView;
    }
}
