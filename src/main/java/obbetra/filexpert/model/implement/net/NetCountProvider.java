/*
 * A network file that can also count folders and files by name.
 */
package obbetra.filexpert.model.implement.net;

public interface NetCountProvider extends NetFileSystem {
    int countFolders(String name);
    int countFiles(String name);
}
