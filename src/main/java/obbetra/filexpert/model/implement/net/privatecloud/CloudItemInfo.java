/*
 * Mutable holder for one cloud item: string id, name, path and parent id, plus optional raw bytes,
 * an int type, a dirty flag and an attached SocketSession.
 */
package obbetra.filexpert.model.implement.net.privatecloud;

public class CloudItemInfo {
    /**
     * The no-arg constructor leaves these string fields as empty strings rather than null.
     */
    private String id = "";
    private String name = "";
    private String path = "";
    private String parentId = "";
    private byte[] data;
    /**
     * Defaults to 1 when not set; the copy constructor carries it over.
     */
    private int type = 1;
    private boolean dirty;
    private SocketSession listener;

    public CloudItemInfo() {

    }

    public CloudItemInfo(String aId, String aName, String aPath, String aParentId) {
        id = aId;
        name = aName;
        path = aPath;
        parentId = aParentId;
    }

    /**
     * Copies id, name, path, parent id, data and type, but not dirty or listener. data keeps the
     * same array reference, so changing its bytes affects both objects.
     */
    public CloudItemInfo(CloudItemInfo info) {
        id = info.getId();
        name = info.getName();
        path = info.getPath();
        parentId = info.getParentId();
        data = info.getData();
        type = info.getType();
    }

    public String getId() {
        return id;
    }

    public void setType(int t) {
        type = t;
    }

    public void setName(String aName) {
        name = aName;
    }

    public void setListener(SocketSession l) {
        listener = l;
    }

    public void setDirty(boolean d) {
        dirty = d;
    }

    public void setData(byte[] d) {
        data = d;
    }

    public String getName() {
        return name;
    }

    public void setPath(String aPath) {
        path = aPath;
    }

    public String getPath() {
        return path;
    }

    public void setParentId(String aId) {
        parentId = aId;
    }

    public String getParentId() {
        return parentId;
    }

    public SocketSession getListener() {
        return listener;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
