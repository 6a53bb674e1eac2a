package obbetra.filexpert.view.home;

/**
 * What a HomeFragment tab keeps while it is in search or archive mode: the entry clicked in the
 * result list, its path and position, and the password an encrypted archive was opened with.
 */
public class HomeState {
    private boolean active;
    private int position;
    private String path;
    private int sortedIndex;
    private boolean encrypted;
    private String password;
    private String keyword;

    public HomeState() {
    }

    public HomeState(boolean active, int position, String path, int sortedIndex,
                     boolean encrypted, String password) {
        this.active = active;
        update(position, path, sortedIndex, encrypted, password);
    }

    public void update(int position, String path, int sortedIndex, boolean encrypted, String password) {
        this.position = position;
        this.path = path;
        this.sortedIndex = sortedIndex;
        this.encrypted = encrypted;
        this.password = password;
    }

    public boolean isSearching() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The path of the entry clicked in the result list. */
    public String getSearchPath() {
        return path;
    }

    /** The password the open archive was entered with, or null. */
    public String getCurrentPath() {
        return password;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void reset() {
        update(0, null, 0, false, null);
        keyword = null;
    }
}
