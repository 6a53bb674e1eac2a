/*
 * Extends FileModel with one factory method that returns an Archive2 for a reference, a name and a
 * flag.
 */
package obbetra.filexpert.model.implement.file;

import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.archive.Archive2;

public interface FileNodeFactory extends FileModel{
    Archive2 createNode(String reference, String name, boolean register);
}
