package obbetra.filexpert.orm.dao.base;

import de.greenrobot.dao.Property;

/**
 * Properties of entity DownloadedEntity.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class DownloadedDao$Properties {
    /**
     * The first argument is the column ordinal and must equal the position in createTable and the
     * readEntity offsets. Only id is flagged as primary key, and it maps to the "_id" column.
     */
    public final static Property id = new Property(0, Long.class, "id", true, "_id");
    public final static Property name = new Property(1, String.class, "name", false, "NAME");
    public final static Property fileUrl = new Property(2, String.class, "fileUrl", false, "FILE_URL");
    public final static Property tempPath = new Property(3, String.class, "tempPath", false, "TEMP_PATH");
    public final static Property path = new Property(4, String.class, "path", false, "PATH");
    /**
     * Declared Boolean but stored in an INTEGER column as 1 or 0.
     */
    public final static Property isFolder = new Property(5, Boolean.class, "isFolder", false, "IS_FOLDER");
    public final static Property size = new Property(6, Long.class, "size", false, "SIZE");
    public final static Property finishedSize = new Property(7, Long.class, "finishedSize", false, "FINISHED_SIZE");
    public final static Property lastModified = new Property(8, Long.class, "lastModified", false, "LAST_MODIFIED");
    public final static Property mimeType = new Property(9, String.class, "mimeType", false, "MIME_TYPE");
    public final static Property curStatus = new Property(10, Integer.class, "curStatus", false, "CUR_STATUS");
    public final static Property fileMd5 = new Property(11, String.class, "fileMd5", false, "FILE_MD5");
    public final static Property threadNum = new Property(12, Integer.class, "threadNum", false, "THREAD_NUM");
}
