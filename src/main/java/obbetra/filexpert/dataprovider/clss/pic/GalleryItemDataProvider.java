/*
 * Lists the images of one gallery album, chosen by an index into GalleryDataProvider.mappingList,
 * and runs the clicks, selection and paste lookups on that list. gotoDir stores the index in
 * currentId and takes the album's prebuilt child list, dropping files that no longer exist. A
 * pull-to-refresh instead queries MediaStore again for that album and rebuilds the list. currentId
 * is shared state read by refreshDataFromData and getReadablePath, so gotoDir must run first. A
 * click either returns the file to a picker caller or opens ImageGalleryActivity with every image
 * URI and the clicked image's position.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.base.FakeDirLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.dataprovider.safebox.MoveIntoClassSafeBoxToolbarClient;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.picture.ImageGalleryActivity;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class GalleryItemDataProvider extends LegacyDataProviderBase 
					implements FeLogicFileDataProvider, PasteboardDataProvider, IsLocalFile
{
	public static final String ACTION_VIEW_ALL_PIC = "obbetra.filexpert.action.view_all_pics";
	/**
	 * Filled once when the class loads from GalleryDataProvider.DCIM_SET, in that set's iteration
	 * order, and used as the bind arguments of selectionName.
	 */
	private static String[] strSet;
	static
	{
		strSet = new String[GalleryDataProvider.DCIM_SET.size()];
		GalleryDataProvider.DCIM_SET.toArray(strSet);
	}
	/**
	 * Holds the current album's files; indexes into it are the adapter positions used by every
	 * per-index method below.
	 */
	private List<FeLogicFile> files;
	public int currentId = -1;
	
	/**
	 * Static, and read only in init, so each provider's toolbar is fixed when it is built;
	 * changing the flag affects only providers created afterwards.
	 */
	static boolean isSafebox = false;
	
	// Gallery query
	private final String selection = MediaStore.Images.Media.BUCKET_ID + "= ?";
	
	/**
	 * Has four placeholders, filled in order from strSet's elements, so the "all photos" entry
	 * matches any of those bucket names.
	 */
	private final String selectionName = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" = ? or "+
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" = ? or "+
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" = ? or "+
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" = ?";
	
	public GalleryItemDataProvider ( LegacyPageData<?> data, DataViewProvider vp )
	{
		super(data,(LegacyDataViewProviderBase) vp);
		init();
	}

	private void init()
	{
		setSearchClient(new DefaultSearchClient(getLister(), this));
		if (!isSafebox)
		{
			setToolbarClient(new FileOperateToolbarClient(this, false));
		}
		else
		{
			setToolbarClient(new MoveIntoClassSafeBoxToolbarClient(this));
		}
	}
	
    public String[] getAllPicsDir() {
        List<String> list = new ArrayList<String>();
        for (FeLogicFile fi : files) {
            // Trailing slashes are stripped before the extension check, and entries that fail the
            // check are left out, so the array can be shorter than files.
            if (FileOperator.isImageFile(fi.getPath().replaceFirst("/+$", ""))) {
                list.add("file://" + fi.getPath());
            }
        }
        return list.toArray(new String[0]);
    }
    
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode)
	{
		// The path is not a file path but a decimal index into mappingList; a non-numeric value
		// throws NumberFormatException here.
		currentId = Integer.parseInt(path);
		getDataFromGallery();
		return files.size();
	}
	
	private void getDataFromGallery()
	{
			try
			{
				// files becomes the same list object as the album's childFile, so the removals
				// below also change the list held in mappingList.
				files = GalleryDataProvider.mappingList.get(currentId).getValue().childFile;
				if (files == null) {
					files = new ArrayList<FeLogicFile>();
				}
				Iterator<FeLogicFile> iterator = files.iterator();
				FeLogicFile cur;
				while (iterator.hasNext()) {
					cur = iterator.next();
					// Null entries are skipped and kept in the list rather than removed.
					if (cur == null) {
						continue;
					}
					if (!cur.exists()) {
						iterator.remove();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	public void refreshDataFromData() {
		if (files != null) {
			// files may still be the list taken from mappingList by gotoDir, so clearing it also
			// empties that album's childFile.
			files.clear();
		} else {
			files = new ArrayList<FeLogicFile>();
		}

		Cursor cursor = null;
		try {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				// The "all photos" album is recognised by comparing its key with the localized
				// label; it is queried by bucket names, and every other album by its bucket id.
				if (getLister().getString(R.string.pic_all_photos).equals(GalleryDataProvider.mappingList.get(currentId).getKey())) {
					cursor = FeUtil.getManagedCursorUsingLoader(getLister(),
							GalleryDataProvider.URI,
							GalleryDataProvider.columns, selectionName, strSet,
							null);
				} else {
					String buckeId = GalleryDataProvider.mappingList.get(
							currentId).getValue().forderId;
					cursor = FeUtil.getManagedCursorUsingLoader(getLister(),
							GalleryDataProvider.URI,
							GalleryDataProvider.columns, selection,
							new String[] { String.valueOf(buckeId) }, null);
				}
				// The count check guards the do/while, which reads the first row before testing
				// moveToNext.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					do {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));

						FeLogicFile curFile = LocalNormalFileDataProvider
								.getLocalFeLogicFileInstance(path);
						if (curFile == null) {
							// Inside a do/while, continue jumps to the moveToNext test, so a null
							// file just moves on to the next row.
							continue;
						}
						if (curFile.exists()) {
							files.add(curFile);
						}

					} while (cursor.moveToNext());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the cursor is closed even when reading a row
			// throws.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode,
			boolean callFromPullToRefresh) {
		if (callFromPullToRefresh)
		{
			// A refresh keeps the current currentId and ignores path, requerying the same album.
			refreshDataFromData();
			return files.size();
		}
		else
		{
			return gotoDir(path, mode);
		}
	}

	@Override
	public boolean isNeedBackgroudRunning()
	{
		return true;
	}

	@Override
	public void sortResultIfNeeded()
	{
		// With no comparator the list keeps its query or childFile order.
		Comparator<FeLogicFile> com = getFeLogicFileComparator();
		if (com != null)
		{
			// order mode 1 is reverse order
			if (getOrderMode() == 1)
			{
				Collections.sort(files, new ReverseComparator(com));
			}
			else
			{
				Collections.sort(files, com);
			}
		}
	}
	
	@Override
	public int getHandleMode()
	{
		return 39;
	}

	@Override
	public List<String> getContentsNames() {
		
		List<String> pictureNames = new ArrayList<String>();
		if (files != null) {
            for(int i = 0, count = files.size(); i < count; i++)
                pictureNames.add(files.get(i).getName());
		}
		return pictureNames;
	}
	
	@Override
	public String getName(int index)
	{
		try
		{
			// Any index that is out of range, including a negative one, or a null list gives an
			// empty name.
			return files.size() > index ? files.get(index).getName() : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		CheckedTextView ctv_select_btn;
		// List and grid rows use different check-box ids, so the view is looked up by the current
		// list mode.
		if (getListMode() == LegacyPageData.LIST_MODE)
		{
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		}
		else
		{
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
		}

		// A long click only selects and never deselects; it returns true so the long click is
		// treated as handled.
		if (ctv_select_btn.isChecked() == false)
		{
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
	    return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		FeLogicFile file = files.get(position);
		if (getLister().isFilePickerMode()) {
			getLister().sendContentBack(new File(file.getPath()));
			getLister().finish();
		} else {
			Intent i = new Intent(ACTION_VIEW_ALL_PIC);
			i.setClass(getLister(), ImageGalleryActivity.class);
			int galleryPos = 0;
			// Counts the image entries before the clicked one so the position matches the filtered
			// array from getAllPicsDir. For example, with files a.jpg, b.txt, c.png and a click on
			// c.png at position 2, galleryPos is 1, which is c.png in the two-entry array.
			for (int k = 0; k < position; k++) {
				if (FileOperator.isImageFile(files.get(k).getPath().replaceFirst("/+$", ""))) {
					galleryPos++;
				}
			}
			Bundle bdl = new Bundle();
			bdl.putStringArray("com.nostra13.universalimageloader.IMAGES",
					getAllPicsDir());
			bdl.putInt("com.nostra13.universalimageloader.IMAGE_POSITION",
					galleryPos);
			i.putExtras(bdl);
			getLister().startActivity(i);
		}
	}
	
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}
	

	@Override
	public String getPath(int index) {
		// An index at or past the end, or a null list, gives an empty path; that path is also the
		// thumbnail tag.
		String fullPath = files != null && index < files.size() ? files
				.get(index).getPath() : "";
		return fullPath;
	}
	
	
	
    /**
     * Builds a File from the stored path, returning null when the index is out of range or the
     * path is null.
     */
    public File getFile(int index) throws FileNotFoundException
    {
        File file = null;
        if (files != null && index < files.size()) {

			String picturePath = files.get(index).getPath();
			if (picturePath != null) {
				file = new File(picturePath);
			}
		}
        return file;
    }

	@Override
	public String getReadablePath() {
		try {
			String name = GalleryDataProvider.mappingList.get(currentId)
					.getKey().toString();
			// The album key is looked up in lower case in nameToName, and the raw key is shown
			// when there is no entry; any failure shows an empty string.
			return GalleryDataProvider.nameToName.containsKey(name
					.toLowerCase()) ? GalleryDataProvider.nameToName
					.get(name.toLowerCase()) : name;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		// Each selected index is mapped to its file; an index out of range maps to null, which the
		// set holds at most once.
		for (Integer i:sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		// Linear scan returning the first entry whose path equals the argument exactly, or null
		// when none does.
		for (FeLogicFile fe : files) {
			if (fe.getPath().equals(path)) {
				return fe;
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return files.size() > 0 && files.size() > index ? files.get(index)
				: null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Wraps the live file list as a pseudo directory named "PICS" to stand for the album.
		return new FakeDirLogicFile(files, "PICS");
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		return (FeLogicFile) obj;
	}

}
