/*
 * Finds storage locations on the device, namely primary storage, a removable external volume and a
 * USB mass-storage root, and answers whether a path lies under each of them. Volume lists come
 * from StorageManager's getVolumeList and getVolumePaths, called by reflection, and each returned
 * object is wrapped in StorageVolume. Primary and external paths are looked up on first use and
 * cached in fields, which the setters can also fill. The USB root comes from the stored
 * "usb_root_uri" preference, decoded and matched against the mount table from RootUtils.getMounts.
 * getInstance lazily creates one shared instance on the application object.
 */
package obbetra.filexpert.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.common.RootUtils;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;

public class VolumeManager {

    private StorageManager storageManager;
    /**
     * Reflected getVolumePaths; it stays null if the lookup fails, and getVolumePaths then returns
     * null.
     */
    private Method volumePathsMethod;
    private static VolumeManager instance;
    /**
     * Cached lookups, where null means not found yet; getPrimaryPath and getExternalPath search
     * only while their field is null.
     */
    private String primaryPath;
    /**
     * Last USB root found in the mount table; resolveUsbRootPath returns it when a fresh lookup
     * finds nothing.
     */
    private String usbRootPath;
    private String externalPath;

    private Context context;

    private UsbDevice usbDevice;

    private UsbManager usbManager;

    public VolumeManager(Context context) {
        this.context = context;
        // A null context leaves both services null; getVolumeList later recovers storageManager
        // from the application, but usbManager stays null.
        if (this.context != null) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            try {
                volumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        }
    }

    public static VolumeManager getInstance() {
        // The instance is built on the object stored by FeApplication.onCreate, so an earlier call
        // gets a null context.
        if (instance == null) {
            instance = new VolumeManager(FeApplication.getInstance());
        }
        return instance;
    }

    public void setPrimaryPath(String primaryPath) {
        this.primaryPath = primaryPath;
    }

    public boolean hasUsbPermission(UsbDevice usbDevice) {
        boolean hasPermission = false;
        if (usbDevice != null) {
            try {
                // Any failure, including a null usbManager, is reported as no permission.
                hasPermission = usbManager.hasPermission(usbDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasPermission;
    }

    // The first mount line containing mountStr gives a mount point; true if a later
    // matching line mounts that point onto mountedDevice
    public boolean isSameMount(String mountedDevice, String mountStr) {
        if (mountedDevice != null && mountStr != null) {
            String mountStrings = RootUtils.getMounts();
            String firstDevice = null;
            if (!TextUtils.isEmpty(mountStrings)) {
                BufferedReader reader = new BufferedReader(new StringReader(mountStrings));
                try {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;
                        if (line.contains(mountStr)) {
                            // Fields are split on single spaces: segs[0] is read as the source
                            // device and segs[1] as the mount point.
                            String[] segs = line.split(" ");
                            if (firstDevice == null) {
                                // The first matching line only records its mount point, so a
                                // single matching line never yields true.
                                firstDevice = segs[1];
                                continue;
                            }
                            // Looks for a later line that mounts the first mount point onto
                            // mountedDevice, e.g. a first match "... /mnt/media_rw/X ..." followed
                            // by "/mnt/media_rw/X /storage/X ..." gives true when mountedDevice is
                            // "/storage/X".
                            if (firstDevice.equals(segs[0]) && mountedDevice.equals(segs[1])) {
                                return true;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public String getPrimaryPath() {
        if (primaryPath == null) {
            List<StorageVolume> storageVolumes = getVolumeList();
            for (StorageVolume volume : storageVolumes) {
                // The first volume that is primary or not removable wins, so the order from
                // getVolumeList decides when several qualify.
                if (volume.primary || !volume.removable) {
                    primaryPath = volume.path;
                    break;
                }
            }
        }
        if (primaryPath == null) {
            // Used when the volume list is empty or reflection failed, so a path is cached even
            // then.
            primaryPath = Environment.getExternalStorageDirectory().getPath();
        }
        return primaryPath;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public String getExternalPath() {
        if (externalPath == null) {
            // SECONDARY_STORAGE may hold several colon-separated paths, and only the first one
            // filters candidates, e.g. "/storage/sdcard1:/storage/usb" keeps only volumes starting
            // with "/storage/sdcard1"; without the variable the first candidate is taken.
            String secondaryStorage = System.getenv("SECONDARY_STORAGE");
            List<StorageVolume> volumes = getVolumeList();
            for (StorageVolume volume : volumes) {
                String path = volume.path;
                File file = new File(path);
                // Candidates are non-primary volumes with nonzero total space that are not
                // reported as unmounted; a null state counts as usable.
                if (!volume.primary && file.getTotalSpace() > 0 && (volume.state == null || !volume.state.equals(Environment.MEDIA_UNMOUNTED))) {
                    if (secondaryStorage == null) {
                        externalPath = path;
                        break;
                    } else {
                        String[] check = secondaryStorage.contains(":") ? secondaryStorage.split(":") : new String[]{secondaryStorage};
                        if (path.startsWith(check[0])) {
                            externalPath = path;
                            break;
                        }
                    }
                }
            }
        }
        // Stays null when no volume qualifies, and the search then runs again on the next call.
        return externalPath;
    }

    public boolean isInPrimaryStorage(String path) {
        // Fills the cache first; the test is a plain string prefix, and path must not be null.
        if (primaryPath == null) {
            getPrimaryPath();
        }
        return !TextUtils.isEmpty(primaryPath) && path.startsWith(primaryPath);
    }

    /**
     * Returns the second field of the first mount line containing mountStr, or null when mountStr
     * is null, the table is empty or no line matches.
     */
    public String getMountDevice(String mountStr) {
        String mountDevice = null;
        if (mountStr != null) {
            String mountStrings = RootUtils.getMounts();
            if (!TextUtils.isEmpty(mountStrings)) {
                BufferedReader reader = new BufferedReader(new StringReader(mountStrings));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.contains(mountStr)) {
                            String[] segs = line.split(" ");
                            mountDevice = segs[1];
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mountDevice;
    }

    public String[] getVolumePaths() {
        String[] paths = null;
        try {
            if (volumePathsMethod != null) {
                // Any reflection failure leaves paths null for the caller to handle.
                paths = (String[]) volumePathsMethod.invoke(storageManager);
            }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Builds StorageVolume wrappers from the reflected list and returns an empty list instead of
     * throwing when anything fails.
     */
    public List getVolumeList() {
        Object[] objects;
        List volumes = new ArrayList();
        try {
            if (storageManager == null) {
                // Recovers a missing service through the application object, for instances built
                // with a null context.
                if (context == null) {
                    context = FeApplication.getInstance();
                }
                storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            }
            Method method = storageManager.getClass().getMethod("getVolumeList");
            objects = (Object[]) method.invoke(storageManager);
            for (Object object : objects) {
                StorageVolume volume = new StorageVolume(context, object);
                volumes.add(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumes;
    }

    public void setUsbRootPath(String usbRootPath) {
        this.usbRootPath = usbRootPath;
    }

    @SuppressLint("NewApi")
	public UsbDevice findUsbStorageDevice() {
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<String> iterator = deviceList.keySet().iterator();
            while (iterator.hasNext()) {
                UsbDevice device = deviceList.get(iterator.next());
                // Only the first interface of the first configuration is checked for the
                // mass-storage class.
                UsbConfiguration configuration = device.getConfiguration(0);
                UsbInterface intf = configuration.getInterface(0);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    // Also caches the matched device in usbDevice.
                    return usbDevice = device;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isInUsbRoot(String path) {
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(usbRootPath) && path.startsWith(usbRootPath);
    }

    public String resolveUsbRootPath() {
        String usbRoot = null;
        String usbRootUri = PreferenceUtils.getString("usb_root_uri", "");
        // With no stored URI, API 21 and above only report whether a mass-storage device is
        // attached: "" when one is found and null otherwise, and usbRootPath is left unchanged.
        if (TextUtils.isEmpty(usbRootUri)) {
            if (AppInfoUtils.isApi21OrAbove()) {
                UsbDevice device = findUsbStorageDevice();
                usbRoot = device != null ? "" : null;
            }
        } else {
            // A stored URI is decoded and looked up in the mount table; a match refreshes
            // usbRootPath, and a miss returns the last cached root, which may be null.
            String mountStr = decodeUri(usbRootUri);
            usbRoot = getMountDevice(mountStr);
            if (!TextUtils.isEmpty(usbRoot)) {
                usbRootPath = usbRoot;
            } else {
                usbRoot = usbRootPath;
            }
        }
        return usbRoot;
    }

    public String decodeUri(String targetUri) {
        String decodeUri = null;
        try {
            // Takes the last segment, URL-decodes it as UTF-8 and drops one trailing colon, e.g.
            // "1234-5678%3A" becomes "1234-5678"; the result is null only if that decoding throws.
            String unescapeString = FileUtils.getLastSegment(targetUri);
            decodeUri = URLDecoder.decode(unescapeString, "utf-8");
            decodeUri = decodeUri.endsWith(":") ? decodeUri.substring(0, decodeUri.length() - 1) : decodeUri;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return decodeUri;
    }

    public String getCachedUsbRootPath() {
        return this.usbRootPath;
    }

    public boolean isInExternalStorage(String path) {
        boolean inExternalStorage = false;
        if (!TextUtils.isEmpty(path)) {
            String externalPath = getExternalPath();
            if (!TextUtils.isEmpty(externalPath)) {
                inExternalStorage = path.startsWith(externalPath);
            }
        }
        return inExternalStorage;
    }

    public String getStoredUsbRoot() {
        // Same lookup as the stored-URI branch of resolveUsbRootPath, but usbRootPath is not
        // changed; null when decoding gives an empty string or no mount line matches.
        String mountStr = PreferenceUtils.getString("usb_root_uri", "");
        mountStr = decodeUri(mountStr);
        String mount = null;
        if (!TextUtils.isEmpty(mountStr)) {
            mount = getMountDevice(mountStr);
        }
        return mount;
    }

    public boolean isOnRemovableStorage(String mUri) {
        // mUri must not be null; an empty string counts as not removable.
        if (mUri.isEmpty()) {
            return false;
        }
        String basePath = getPrimaryPath();
        if (basePath != null && !basePath.isEmpty()) {
            if (mUri.startsWith(basePath)) {
                return false;
            }
        }
        basePath = getExternalPath();
        if (basePath != null && !basePath.isEmpty()) {
            if (mUri.startsWith(basePath)) {
                return false;
            }
        }
        // Returns true only when the path lies under none of the primary, external or, on API 21
        // and above, USB roots; an empty USB result from resolveUsbRootPath is skipped by the
        // emptiness check.
        if (AppInfoUtils.isApi21OrAbove()) {
            basePath = resolveUsbRootPath();
            if (basePath != null && !basePath.isEmpty()) {
                if (mUri.startsWith(basePath)) {
                    return false;
                }
            }
        }
        return true;
    }

    public List getVolumeDirectories() {
        String[] volumePaths = getVolumePaths();
        List files = new ArrayList();
        if (volumePaths == null) {
            return files;
        }
        for (String path : volumePaths) {
            File file = new File(path);
            // File.getTotalSpace returns 0 for a path that does not exist, so such entries are
            // dropped.
            if (file.getTotalSpace() > 0) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Parent of the external volume path, e.g. "/storage/1234-5678" gives "/storage"; empty when
     * no external volume is found.
     */
    public String getExternalParentDir() {
        String dir = "";
        String externalPath = getExternalPath();
        if (!TextUtils.isEmpty(externalPath)) {
            File file = new File(externalPath);
            dir = file.getParent();
        }
        return dir;
    }

    public String getPrimaryParentDir() {
        String baseDir;
        String externalPath = getExternalPath();
        // With an external volume this returns that volume's parent; only without one does it fall
        // back to the external storage directory itself, not its parent.
        if (externalPath != null) {
            File file = new File(externalPath);
            baseDir = file.getParent();
        } else {
            baseDir = Environment.getExternalStorageDirectory().getPath();
        }
        return baseDir;
    }
}
