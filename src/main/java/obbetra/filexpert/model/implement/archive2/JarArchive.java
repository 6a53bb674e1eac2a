/*
 * Opens jar files with the same zip handling as ApkArchive.
 */
package obbetra.filexpert.model.implement.archive2;

public class JarArchive extends ApkArchive {
    public JarArchive(String path, String password) {
        super(path, password);
    }
}
