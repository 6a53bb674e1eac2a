package obbetra.filexpert.orm.dao;

/**
 * A SearchEntity row under the name the FTP server's cache updates use. SearchDao reads its rows
 * as SearchFile, so they cast to either name.
 */
public class SearchFile extends SearchEntity {

    public SearchFile() {
    }

    public SearchFile(Long id, String name, String path, Long size, Long lastModified, String mimeType, String suffix, Boolean isFolder) {
        super(id, name, path, size, lastModified, mimeType, suffix, isFolder);
    }
}
