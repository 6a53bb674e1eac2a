/*
 * Contract for a browsable directory model: it holds a root entry, the current path and a list of
 * displayed entries, and changes them through navigation actions, filtering, sorting and item
 * edits. Navigation history lives in a NavigationStack, which navigateTo can rebuild from a
 * comma-separated spec. getChildrenInfo returns a Bundle with the total size and entry count of a
 * whole subtree.
 */
package obbetra.filexpert.model.implement;

import android.os.Bundle;

import java.util.List;

import obbetra.filexpert.model.implement.base.NavigationStack;

public abstract interface FileModel
{
  public abstract void addItem(FileInfo fileInfo, int index);

  public abstract void addPathItem(String path, int index);

  public abstract void clearCache();

  public abstract Bundle getChildrenInfo(String path, boolean countEntries);

  public abstract int getCount();

  public abstract List getDisplayItems();

  public abstract FileInfo getItem(int index);

  public abstract FileInfo getItemByPath(String path);

  public abstract int getMode();

  public abstract String getPath();

  public abstract NavigationStack getPathStack();

  public abstract FileInfo getRoot();

  public abstract void setCurrentDir(FileInfo fileInfo);

  public abstract void setEntry(String path, FileInfo fileInfo);

  public abstract void setOption(String key, boolean value);

  public abstract void setPath(String path);

  public abstract List listItems(int type, String... args);

  public abstract void doAction(int action, String path, int topVisiblePos, int sortMode, int order);

  public abstract void filterItems(int filter);

  public abstract void navigateTo(String stackSpec);

  public abstract void reload();

  public abstract void removeItem(int index);

  public abstract int renameItem(String path, int index, String newName);

  public abstract void setRoot(FileInfo fileInfo);

  public abstract void traverseParallel(FileInfo item, String target, boolean enabled);
}
