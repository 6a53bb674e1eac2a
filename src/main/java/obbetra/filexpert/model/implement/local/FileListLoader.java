/*
 * A node factory that can also refresh itself from sort settings, a state and path strings.
 */
package obbetra.filexpert.model.implement.local;

import obbetra.filexpert.model.implement.file.FileNodeFactory;

public interface FileListLoader extends FileNodeFactory{
    void refresh(int sortMode,int sortOrder,int state,String...pathInfo);
}
