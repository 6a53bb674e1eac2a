/*
 * Searches by file name and collects the hits in the search-result provider of the current tab,
 * then shows them when the walk ends. The constructor clears that provider, and fileWorkerCallback
 * then handles each entry it is given. An entry whose own name matches is added. Otherwise its
 * direct children are tested. onFinish either reports that nothing was found or opens the results
 * view.
 */
package obbetra.filexpert.batch;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.search.SearchResultDataProvider;
import obbetra.filexpert.EventListener.TabEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class SearchWorker extends AbstractDirWorker {
	private String mTarget;
	private FileLister mLister;
	private boolean mFound;
    /**
     * mReg selects regular-expression matching, and mCase, taken from caseIns, makes either kind
     * of matching ignore case.
     */
    private boolean mReg;
    private boolean mCase;

	public SearchWorker(FileLister lister, String target, FeLogicFile topDir, boolean subDir, boolean reg, boolean caseIns) {
		super(topDir, subDir);
		mLister = lister;
		mTarget = target;
		mFound = false;
        mReg = reg;
        mCase = caseIns;

        // Provider 11 is the same provider onFinish opens. It is emptied here so results from an
        // earlier search do not show up again.
        SearchResultDataProvider sdp = (SearchResultDataProvider) FileLister.getProvider(11, TabEventListener.getCurrentTab());
        sdp.removeAllResults();
	}

	/**
	 * Returns false for a null entry or when listing it throws, and true otherwise. A matching
	 * entry is added without looking at its children.
	 */
	boolean fileWorkerCallback(Context ctx, FeLogicFile fsi) {
		if (fsi == null) {
			return false;
		}

        boolean ret = true;
        
        SearchResultDataProvider sdp = (SearchResultDataProvider) FileLister.getProvider(11, TabEventListener.getCurrentTab());                                

        String filename = fsi.getName();
        if (match(filename,mTarget) != -1) {
            mFound = true;
            sdp.addSearchResult(fsi);
        } else {
        	FeLogicFile[] subfiles;
            try {
                subfiles = fsi.listFiles();
            } catch (Exception e) {
                return false;
            }
                    
            // A null listing counts as success with nothing to add.
            if (subfiles == null) {
                return true;
            }
            for (int i = 0; i < subfiles.length; i++) {
                // Children of type 1 are skipped. A matching child sets mFound, but it is added
                // only if its name has a dot: with target "log", "app.log" is added and "logs" is
                // not.
                if (subfiles[i].getType() != 1) {
                    if (match(subfiles[i].getName(),mTarget) != -1) {
                        mFound = true;
                        if (subfiles[i].getName().indexOf('.') != -1) {
                            sdp.addSearchResult(subfiles[i]);    
                        }
                    }
                }
            }
        }

		return ret;
	}

	public void onFinish() {
		if (!mFound) {
			sendErrorInfoMessage(mLister.getString(R.string.not_found));
		} else {
			// Navigation changes the UI, so it is posted to the UI thread.
			mLister.runOnUiThread(new Runnable() {
				public void run() {
					mLister.gotoDirGeneric("search_result", DIR_ENTER_MODE.FORWARD, 11);	
				}
			});

		}
	}

    /**
     * Every name tested updates the progress display. A regex search returns 1 or -1, and a plain
     * search returns the indexOf position, so any value other than -1 is a hit.
     */
    private int match(String src,String dst) {
        updateProgressText(src);
        updateProgressValue();
        int ret;
        if (mReg) {
            // The pattern is compiled on each call. An invalid pattern is caught and gives -1 for
            // every name, so the search finds nothing.
            try {
                if (mCase) {
                    Pattern p = Pattern.compile(dst,Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(src);
                    ret = (m.find()) ? 1 : -1;
                } else {
                    Pattern p = Pattern.compile(dst);
                    Matcher m = p.matcher(src);
                    ret = (m.find()) ? 1 : -1;
                }
                
            } catch (Exception e) {
                ret = -1;
            }
        } else {
            if (mCase) {
                // With mCase, "Photo.JPG" and "jpg" are both lowercased and give 6. Without it,
                // the result is -1.
                ret = src.toLowerCase().indexOf(dst.toLowerCase());
            } else {
                ret = src.indexOf(dst);
            }   
        }
        
        return ret;
    }
}
