/*
 * Shows a rename dialog for one logical file. On OK it checks the new name, renames the file and
 * updates the data the current provider keeps about it. The constructor prefills the old name, and
 * the OK handler calls onLeftClick before clearing the selection and refreshing. onLeftClick does
 * the checks and the rename on a worker thread, posting error alerts to the UI thread, and waits
 * on a shared AtomicBoolean until that thread ends. For music items, renemeMusic also updates the
 * MediaStore row.
 */
package obbetra.filexpert.dialog;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.InternalOperationProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.Medias;
import obbetra.filexpert.dataprovider.clss.video.VideoClassicDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.dataprovider.search.SearchResultDataProvider;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;

public class RenameDlg {
	
	private EditText m_ev;
	private FeLogicFile mFile;
	private FileLister mLister;
	
	public RenameDlg(FileLister lister, FeLogicFile srcFile){
		
		mLister = lister;
		
		LayoutInflater inflater = (LayoutInflater) lister.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rename_view = inflater.inflate(R.layout.rename_dlg, null);
		m_ev = (EditText) rename_view.findViewById(R.id.et_rename);
		m_ev.setText(srcFile.getName());
		// Selects the base name so typing keeps the extension. For "photo.jpg" the selection runs
		// from 0 to 5, and a name with no dot is selected whole.
		m_ev.setSelection(0, srcFile.getName().contains(".")? srcFile.getName().lastIndexOf("."): srcFile.getName().length());
		
		mFile = srcFile;
		
		AlertDialog dialog = new AlertDialog.Builder(lister)
		.setTitle(R.string.rename)
		.setView(rename_view)
		.setPositiveButton(R.string.Okay,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				onLeftClick();
				mLister.getCurrentProvider().deselectAll();
				mLister.refresh();
			}
		})
		.setNegativeButton(R.string.cancel,null)
		.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mLister != null && !mLister.isFinishing())
					mLister.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		})
		.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
	

	private void onLeftClick() {
		
		// The worker sets this when it ends. AtomicBoolean makes the write visible to the waiting
		// thread.
		final AtomicBoolean finished = new AtomicBoolean(false);
				
		new Thread(){
			@Override
			public void run() {
				super.run();
				String name = m_ev.getText().toString().trim();
				
				
				// Empty names and names holding any of these nine characters are refused.
				if(TextUtils.isEmpty(name) || name.contains("?")||name.contains("*")||name.contains(":")
							||name.contains("\"")||name.contains("<")||name.contains(">")
							||name.contains("/")||name.contains("\\")||name.contains("|")){
					mLister.runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(mLister)
							.setTitle(R.string.error)
							.setMessage(R.string.cannot_rename)
							.show();
						}
					});
					
					finished.set(true);
					return;
				}
				
				int type = mFile.getType();
				
				// For type 0, a name whose only dot is its first character, such as ".abc", is
				// refused.
				if(type == 0 && name.contains(".") && name.lastIndexOf(".") == 0){
					mLister.runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(mLister)
							.setTitle(R.string.error)
							.setMessage(R.string.cannot_rename)
							.show();
						}
					});
					
					finished.set(true);
					return;
				}
				
				// For non-internal logical-file or VFS providers the name becomes a full path. A
				// parent of "/sdcard/a" and a name of "b.txt" give "/sdcard/a/b.txt". Other
				// providers keep the bare name.
				if(!(FileLister.getInstance().getCurrentProvider() instanceof InternalOperationProvider)
				&& 
				(
					(FileLister.getInstance().getCurrentProvider() instanceof FeLogicFileDataProvider)
					||
					(FileLister.getInstance().getCurrentProvider() instanceof VFSDataProvider)
				)
						){
					
					String curPath = mFile.getParentLogicFile().getPath();
					
					if(! curPath.endsWith(File.separator) ){
						curPath += File.separator;
					}
					
					name = curPath + name;
				}
				
				// The test (exists and different) or same reduces to exists or same. So the rename
				// is refused when the target already exists or when the name is unchanged.
				if((new File(name).exists() && 
						!mFile.getName().equals(new File(name).getName()))
						||
						mFile.getName().equals(new File(name).getName())
						){
					
					mLister.runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(mLister)
							.setTitle(R.string.error)
							.setMessage(R.string.cannot_rename_duplicate)
							.show();
						}
					});
					
					finished.set(true);
					return;
				}

				
				// renameTo gets the full path or the bare name built above. A false result shows
				// the generic rename error.
				if(!mFile.renameTo(name)){

					mLister.runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(mLister)
							.setTitle(R.string.error)
							.setMessage(R.string.cannot_rename)
							.show();
						}
					});

					finished.set(true);
					return;
				}
				
				try {
					// Rebuilds the renamed file from the parent and the trimmed field text, not
					// from the full path that name may now hold.
					FeLogicFile newFile = mFile.getFile(mFile.getParentLogicFile(),m_ev.getText().toString().trim());
					if(newFile != null){
						FeDataProvider provider = FileLister.getInstance().getCurrentProvider();	
						// Each provider type keeps its own list of items, so the matching one is
						// told about the rename. Gallery and video also rescan the new path into
						// the media store.
						if(provider instanceof SearchResultDataProvider){
							if(mLister.myDocData != null){
								mLister.myDocData.renameRawData(newFile, mFile);
							}
						}else if(provider instanceof MusicItemDataProvider){
							renemeMusic(mLister,mFile,newFile);
						}else if(provider instanceof GalleryItemDataProvider){
							GalleryDataProvider.mappingList.get(((GalleryItemDataProvider)provider).currentId).getValue().renameFile(mFile, newFile);
							Medias.scanFileAsync(mLister, newFile.getPath());
						}else if(provider instanceof VideoItemDataProvider){
							VideoClassicDataProvider.mappingList.get(((VideoItemDataProvider)provider).currentId).getValue().renameFile(mFile, newFile);
							Medias.scanFileAsync(mLister, newFile.getPath());
						}else if(provider instanceof EbookItemDataProvider){
							((EbookItemDataProvider)provider).onCutDone(mFile, new File(newFile.getPath()));
						}else if(provider instanceof DocItemDataProvider){
							((DocItemDataProvider)provider).onCutDone(mFile, new File(newFile.getPath()));
						}
					}
				} catch (Exception e1) {
					// A failure here only loses the list update. The rename has already succeeded,
					// and finished is still set below.
					e1.printStackTrace();
				}
				
				finished.set(true);
				
				finished.set(true);
			}
		}.start();

		while(!finished.get()){};
		// The loop above holds this thread until the worker sets finished, so the refresh runs
		// after the rename attempt.
		mLister.refresh();
	}
	
	/**
	 * Points the MediaStore audio row, found by the old music item's id, at the new path and
	 * display name. mFile must be a LogicMusicFile; a failed cast or update is printed and
	 * ignored.
	 */
	public void renemeMusic(Context context,FeLogicFile mFile,FeLogicFile newFile){
   	 try {
			long filesID = ((MusicItemDataProvider.LogicMusicFile)mFile).getId();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, newFile.getPath());
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, newFile.getName());
			Uri updateUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filesID);							        
			context.getContentResolver().update(updateUri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
}
