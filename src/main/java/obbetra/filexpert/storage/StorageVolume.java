package obbetra.filexpert.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The fields VolumeManager reads from one entry of StorageManager's hidden getVolumeList(),
 * copied out by reflection.
 */
public class StorageVolume {
    public String path;
    public String description;
    public String state;
    public boolean primary;
    public boolean emulated;
    public boolean removable;
    public boolean readable;

    public StorageVolume(Context context, Object volume) {
        Object p = call(volume, "getPath");
        if (p == null) {
            Object dir = call(volume, "getPathFile");
            p = dir == null ? call(volume, "getDirectory") : dir;
        }
        path = p == null ? null : (p instanceof File ? ((File) p).getPath() : p.toString());
        Object d = call(volume, "getDescription", Context.class, context);
        description = d == null ? null : d.toString();
        Object s = call(volume, "getState");
        state = s != null ? s.toString() : (path == null ? null : Environment.getExternalStorageState(new File(path)));
        primary = Boolean.TRUE.equals(call(volume, "isPrimary"));
        emulated = Boolean.TRUE.equals(call(volume, "isEmulated"));
        removable = Boolean.TRUE.equals(call(volume, "isRemovable"));
        readable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private static Object call(Object target, String name, Object... typesAndArgs) {
        try {
            int n = typesAndArgs.length / 2;
            Class<?>[] types = new Class<?>[n];
            Object[] args = new Object[n];
            for (int i = 0; i < n; i++) {
                types[i] = (Class<?>) typesAndArgs[i];
                args[i] = typesAndArgs[n + i];
            }
            Method m = target.getClass().getMethod(name, types);
            return m.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
