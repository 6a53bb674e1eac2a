package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "APP_FOLDER".
 */
public class AppFolderEntity {

    private Long id;
    private String packageName;
    private String folderName;

    public AppFolderEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
