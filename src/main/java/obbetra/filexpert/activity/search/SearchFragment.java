/*
 * Shows either search history or search results in a recycler view, switching on a custom-query
 * flag. startSearch stores the keyword, filter, optional extra argument and loader callbacks, sets
 * the flag and restarts the loader; later startLoader calls rebuild the same query from those
 * stored fields, while with the flag cleared they query the search history provider with the
 * adapter as callbacks. The column count follows the uri, and list mode chooses between a grid and
 * the base class's linear layout. Saved list mode and sort settings use keys picked from the
 * activity's content provider uri and search uri.
 */
package obbetra.filexpert.activity.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.SearchResultAdapter;
import obbetra.filexpertcore.adapter.FileLoaderCallbacks;
import obbetra.filexpertcore.widgets.girdview.VerticalGridView;

public class SearchFragment extends FeFragmentBase
{
  /**
   * Callbacks from the last startSearch, reused when startLoader rebuilds a custom query.
   */
  private FileLoaderCallbacks loaderCallbacks;
  /**
   * Id of every loader this fragment destroys and restarts, also given to the adapter.
   */
  private int loaderId2;
  private String extraArg;
  private String extraFilter;
  /**
   * Set once startSearch gets a non-null param; it is never reset, so later reloads keep sending
   * three selection arguments.
   */
  private Boolean hasExtraArg = Boolean.valueOf(false);
  /**
   * True after startSearch, making startLoader rerun the search; false, as initTabs sets it,
   * making startLoader load history.
   */
  private boolean customQuery;
  private String keyword;
  /**
   * 4 columns, or 2 for photo, video and music uris; see updateColumnCount.
   */
  private int columnCount=4;
  /**
   * True uses the base class's linear layout, false the grid built in setupGridLayout.
   */
  private boolean listMode=true;


  @Override
  public boolean canRefreshList()
  {
    return false;
  }

  @Override
  public boolean isSearchable()
  {
    return true;
  }

  @Override
  public boolean canSelectAll()
  {
    return false;
  }

  @Override
  public RecyclerView.Adapter createAdapter()
  {
    this.setCountNameText(getActivity().getResources().getString(R.string.search_history_count));
    return new SearchResultAdapter(getActivity(),loaderId2,this);
  }

  public void toggleSpinnerLayout(boolean isCustonQuery)
  {
    this.customQuery=isCustonQuery;
  }

  @Override
  public void setupGridLayout()
  {
    if(!this.listMode)
    {
      VerticalGridView gridView=getRecyclerView();
      if(gridView!=null)
      {
        // Vertical grid with columnCount spans; the recycled view pool is cleared so views laid
        // out for the old mode are not reused.
        this.gridLayoutManager=new GridLayoutManager(getActivity(),this.columnCount,1,false);
        gridView.setLayoutManager(this.gridLayoutManager);
        gridView.setItemAnimator(new DefaultItemAnimator());
        this.gridLayoutManager.setSpanCount(this.columnCount);
        gridView.getRecycledViewPool().clear();
      }
    }
    else
    {
      super.setupLinearLayout();
    }
  }

  public void startSearch(String query, String filterArgs, FileLoaderCallbacks loaderCallbacks, String param)
  {
    this.customQuery=true;
    // Column count follows the tab uri, not the keyword.
    updateColumnCount(getTabUri());

    this.keyword=query;
    this.extraFilter=filterArgs;
    this.loaderCallbacks=loaderCallbacks;

    // The keys mirror a content query, except that sortorder carries the current path uri.
    Bundle bundle=new Bundle();
    bundle.putString("uri",getTabUri());
    bundle.putStringArray("projection", null);
    bundle.putString("selection", null);
    // Example: startSearch("cat", "f", cb, null) sends {"f", "cat"}; with param "p" it sends {"f",
    // "cat", "p"}.
    if(param==null)
      bundle.putStringArray("selection_args", new String[]{filterArgs, query});
    else
    {
      this.extraArg="";
      hasExtraArg=true;
      this.extraArg=param;
      bundle.putStringArray("selection_args", new String[]{filterArgs, this.keyword, param});
    }

    bundle.putString("sortorder", getCurrentPathUri());
    // Destroying first matters: initLoader on an id that already has a loader keeps that loader
    // and ignores the new bundle.
    getActivity().getLoaderManager().destroyLoader(loaderId2);
    getActivity().getLoaderManager().initLoader(loaderId2, bundle, loaderCallbacks);
  }

  @Override
  public void startLoader(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    Bundle bundle;
    // Custom query: rebuilds the last search from the stored fields, keeping the passed uri and
    // selection.
    if (this.customQuery)
    {
      bundle = new Bundle();
      bundle.putString("uri", uri.toString());
      bundle.putStringArray("projection", null);
      bundle.putString("selection", selection);
      if (this.hasExtraArg.booleanValue())
        bundle.putStringArray("selection_args", new String[]{this.extraFilter, this.keyword, this.extraArg});
      else
        bundle.putStringArray("selection_args", new String[]{this.extraFilter, this.keyword});
      bundle.putString("sortorder", getCurrentPathUri());
      getActivity().getLoaderManager().destroyLoader(this.loaderId2);
      getActivity().getLoaderManager().initLoader(this.loaderId2, bundle, this.loaderCallbacks);
    }
    else
    {
      // History mode: grid layout, the search history provider and the adapter as callbacks.
      listMode=false;
      updateColumnCount(uri.toString());
      bundle = new Bundle();
      bundle.putString("uri", "content://obbetra.filexpertcore.contentprovider.searchistory");
      bundle.putStringArray("projection", projection);
      bundle.putString("selection", null);
      bundle.putStringArray("selection_args", selectionArgs);
      bundle.putString("sortorder", sortOrder);
      getActivity().getLoaderManager().destroyLoader(this.loaderId2);
      getActivity().getLoaderManager().initLoader(this.loaderId2, bundle, (FileLoaderCallbacks)getAdapterBase());
    }
  }

  /**
   * Example: a uri starting with the media.photo provider gives 2 columns, while the plain search
   * provider uri gives 4; the music provider counts only under its /music path.
   */
  private void updateColumnCount(String query)
  {
    if((!query.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo"))&&(!query.startsWith("content://obbetra.filexpertcore.contentprovider.media.video"))&&(!query.startsWith("content://obbetra.filexpertcore.contentprovider.media.music/music")))
      columnCount=4;
    else
      columnCount=2;
  }

  @Override
  protected String initPathHeader()
  {
    // initHelper returns the content uri and initFooter the search uri, so a zip search under the
    // file_type tab keeps its list mode apart from other documents.
    String tabUri = ((SearchActivity)this.activity2).initHelper();
    String key = "";
    if (tabUri.equals("content://obbetra.filexpertcore.contentprovider.search/file_type"))
    {
      if (((SearchActivity)this.activity2).initFooter().startsWith("application/zip"))
        key = "compressionListMode";
      else
        key = "documentListMode";
    }
    else if(tabUri.equals("content://obbetra.filexpertcore.contentprovider.search"))
      key="localListMode";
    else
      key=super.initPathHeader();
    return key;
  }

  @Override
  protected int getSavedPosition()
  {
    String key = "";
    String tabUri = ((SearchActivity)this.activity2).initHelper();
    if (tabUri.equals("content://obbetra.filexpertcore.contentprovider.search/file_type"))
    {
      if (((SearchActivity)this.activity2).initFooter().startsWith("application/zip"))
        key = "compressionSortType";
      else
        key = "documentSortType";
      // Stored sort position, 1 when nothing has been saved yet.
      return this.fileHelper.getInt(key, 1);
    }
    else if(tabUri.equals("content://obbetra.filexpertcore.contentprovider.search"))
    {
      key="localSortType";
      return this.fileHelper.getInt(key,1);
    }
    else
    {
      return super.getSavedPosition();
    }
  }

  @Override
  protected String getSavedSortMode()
  {
    // Returns the preference key itself, not a stored value, chosen the same way as in
    // getSavedPosition.
    String key="";
    String tabUri = ((SearchActivity)this.activity2).initHelper();
    if (tabUri.equals("content://obbetra.filexpertcore.contentprovider.search/file_type"))
    {
      if (((SearchActivity)this.activity2).initFooter().startsWith("application/zip"))
        key = "compressionSortOrder";
      else
        key = "documentSortOrder";
      return key;
    }
    else if(tabUri.equals("content://obbetra.filexpertcore.contentprovider.search"))
    {
      key="localSortOrder";
      return key;
    }
    else
    {
      return super.getSavedSortMode();
    }
  }

  protected void setListMode(boolean isListMode)
  {
    // initTabs sets true before reloading; startLoader's history branch sets it back to false.
    this.listMode=isListMode;
  }
}
