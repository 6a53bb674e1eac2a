/*
 * Opens a single file or archive in one content-list tab, taking its location from intent extras
 * or from the intent's data. onCreate resolves filePath, creates one QuickOpenFragment keyed
 * either by the supplied content URI or by a local-file URI built from filePath, and sets up the
 * pager. It hands .7z files to FileOpener when the helper says they need an external app.
 * onPathChanged and showFileList then mark the tab as an archive by a .zip, .rar or .7z substring
 * in the path, and the search menu item opens SearchActivity scoped to the current tab's URI.
 */
package obbetra.filexpert.activity.quickopen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import valvolio.Gfile.GFileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class QuickOpenActivity extends FeMainActivityBase {

	private int contentId;

	private String uriString;

	protected String dataString;

	protected String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        filePath = intent.getStringExtra("quick_open_dir");
        contentId = intent.getIntExtra("quick_open_content_id", -1);
        uriString = intent.getStringExtra("quick_open_uri");
        dataString = intent.getStringExtra("archive_file_name");
        // The data string is used when no archive name was given, or whenever a directory extra is
        // present. If the data string is null, filePath keeps the directory extra, which may
        // itself be null.
        if (dataString == null || filePath != null) {
        	dataString = intent.getDataString();
        	if (dataString != null) {
                // Gmail attachments are copied to a local zip file first
                if (dataString.contains("content://gmail-ls/")) {
                	dataString = saveContentToZip(intent);
                } else {
                	dataString = Uri.decode(dataString);
                	dataString = dataString.replace("file://", "");
                }
            	filePath = dataString;
        	}
        }else {
			filePath = dataString;
		}

        // Reached when nothing supplied a path or when saveContentToZip returned null. The
        // activity then closes instead of building a tab.
        if (filePath == null) {
        	Toast.makeText(this, R.string.open_faile, Toast.LENGTH_SHORT).show();
        	finish();
        	return;
		}

		// The supplied URI is used only when both the content id and the URI extras are present.
		// The loader id is the fragment count, so this first tab gets 0.
		if (contentId != -1 && uriString != null) {
			fragments.add(createFragment(filePath,uriString,fragments.size(), filePath));
		} else {
			fragments.add(createFragment(filePath, FeContentProviderContractBase.buildLocalFileString(filePath),fragments.size(), filePath));
		}
		setupPagerAdapter();
		
		// This is a substring test, so any path containing .7z matches, not only paths ending with
		// it.
		if (filePath.contains(".7z")) {
			String contentUri = FeContentProviderContractBase.buildLocalFileString(filePath);
			if (getHelper().needsExternalOpen(contentUri)) {
				FileOpener.open(this, contentUri);
			}
		}
    }

	@Override
	public void onPathChanged(String currentPath) {
		super.onPathChanged(currentPath);
		// Applies only to tabs built from a local path. It re-checks filePath rather than
		// currentPath, so the archive state follows the opened file.
		if (contentId == -1 || uriString == null) {
			showFileList(getCurrentFragment(),FeContentProviderContractBase.buildLocalFileString(filePath));
			
		}
	}
	
	private void showFileList(ContentListFragmentBase fragment,String uriPath){
		// A .7z that needs an external app is shown as a plain list and returns before
		// updateFooter. Every other case ends with updateFooter, and archives also get their
		// toolbar menu cleared.
		if(uriPath.contains(".zip") || uriPath.contains(".rar") || uriPath.contains(".7z")){
			if (uriPath.contains(".7z") && getHelper().needsExternalOpen(uriPath)) {
				fragment.setArchive(false);
				return ;
			}
			if (!fragment.isTitleSet()) {
				fragment.setTitleText(fragment.getTitleView().getText().toString());
				toolbar.getMenu().clear();
			} else {
				toolbar.getMenu().clear();
			}
			fragment.setArchive(true);
		}else {
			fragment.setArchive(false);
		}
		updateFooter(fragment);
	}
	
	@Override
	public void initToolbarAppearance() {
		super.initToolbarAppearance();
		Intent intent = getIntent();
		documentTitle = intent.getStringExtra("quick_open_title");
        // A missing or empty title extra falls back to the generic file string.
        if (documentTitle == null || "".equals(documentTitle)) {
        	documentTitle = CommonUtils.getString((Context) this,R.string.file);
		}
        toolbar.setTitle(documentTitle);
	}
	
	@Override
	public boolean hasSlideHeader() {
		return false;
	}
	
	@Override
	public Class<? extends FeMainActivityBase> getMainActivityClass() {
		return QuickOpenActivity.class;
	}
	
	@Override
	protected void setBottomMarginLarge() {
		// The cast requires the pager's parent to be a RelativeLayout. The 56 dp margin is
		// converted to pixels for the current density.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		params.bottomMargin = CommonUtils.dpToPx(56, this);
		viewPager.setLayoutParams(params);
	}
	
	public QuickOpenFragment createFragment(String tabName, String tabUri, int loaderId,
            String parentName) {
		QuickOpenFragment fragment = new QuickOpenFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", tabName);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", loaderId);
        args.putString("parent_name", parentName);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.action_search) {
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra("contentprovider_uri", "content://obbetra.filexpertcore.contentprovider.search");
			// Searches within the current tab's data URI. The method returns false for every item.
			searchIntent.putExtra("?searchuri", getCurrentFragment().getDataManager().getUri().toString());
			startActivity(searchIntent);
		}
		return false;
	}
	
	@Override
	protected void resetHeaderPosition() {}

	/**
	 * Copies the content stream into a new .zip in the cache directory. Returns its path, or null
	 * if opening, copying or closing a stream fails.
	 */
	private String saveContentToZip(Intent intent) {
		int bytesRead = 0;
		String absolutePath = null;
		int BUFFER_SIZE = 4096;
		byte[] buffer = new byte[BUFFER_SIZE];
		
		String filePath = CommonUtils.newFileName() + ".zip";
		absolutePath = CommonUtils.getCachePath(filePath);
		
		InputStream inputStream = null;
		OutputStream fileOutputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(intent.getData());
			fileOutputStream = new GFileOutputStream(absolutePath);
			// Copies in 4096-byte chunks until read returns -1. A chunk is written only for a
			// non-negative count.
			do {
				try {
					bytesRead = inputStream.read(buffer, 0, BUFFER_SIZE);
					if (bytesRead != -1) {
						fileOutputStream.write(buffer,0,bytesRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Rethrown so that the outer handler sets the returned path to null.
					throw e;
				}
			} while (bytesRead != -1);
			
			// On success the streams are closed and nulled, so the quiet closes in the finally
			// block do nothing. On failure the finally block closes whatever is still open.
			inputStream.close();
			inputStream = null;
			fileOutputStream.close();
			fileOutputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
			absolutePath = null;
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}
		
        return absolutePath;
    }
}
