/*
 * Builds one entry per usable storage volume and classes each as primary, external card or USB.
 * The volume manager's primary, external and USB root paths are recorded as a side effect. A
 * volume is skipped when its total space is zero or less, or when its state is "unmounted" or
 * "removed". On API 23 and above, a USB root the manager can resolve is added once more after the
 * loop. Each entry's account id is then set to its index.
 */
package obbetra.filexpert.model.implement.storage;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.storage.StorageVolume;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.FileEntryFactory;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;

public class StorageVolumeSource extends FileEntryFactory {

    @Override
    public List getItems() {
        List entryInfo = new ArrayList<>();
        VolumeManager volumeManager = VolumeManager.getInstance();
        List<StorageVolume> mounts = (List<StorageVolume>) volumeManager.getVolumeList();
        // volumeName is declared outside the loop, reset for each volume and only set on USB
        // branches.
        String volumeName = null;
        // Every branch below assigns descriptionId, so a value from an earlier volume is never
        // reused.
        int descriptionId = 0;
        int index = 0;
        for (StorageVolume volume : mounts) {
            volumeName = null;
            String sPath = volume.path;

            File path = new File(sPath);
            long storagetotal = path.getTotalSpace();

            // A null state does not exclude a volume. Only the space check and the two named
            // states do.
            if (storagetotal <= 0 ||
                (volume.state != null && (volume.state.equals("unmounted") || volume.state.equals
                        ("removed")))) {
                continue;
            }
            long storageAvain = path.getFreeSpace();

            boolean isEmulated = volume.emulated;
            boolean bReadable = volume.readable;
            // Only a removable, readable volume can be an external card or USB. Emulated or
            // unreadable volumes are taken as primary.
            if (!isEmulated && bReadable) {
                /**
                 * 外置SDCARD
                 */
                String env_sec_sto = System.getenv("SECONDARY_STORAGE");
                if (env_sec_sto != null) {
                    boolean endWidthSEPORT = false;
                    String secPorts[] = null;
                    // Only the first entry of the variable counts. With
                    // "/storage/sdcard1:/storage/usbotg", secPorts[0] is "/storage/sdcard1", so a
                    // volume at "/storage/sdcard1" is an external card.
                    if (env_sec_sto.contains(":")) {
                        secPorts = env_sec_sto.split(":");
                    } else {
                        secPorts = new String[]{env_sec_sto};
                    }
                    if (sPath.startsWith(secPorts[0])) {
                        volumeManager.setExternalPath(sPath);
                        descriptionId = R.string.fy;
                        endWidthSEPORT = true;
                    }

                    if (!endWidthSEPORT) {
                        // A description containing "usb" in any case, or starting with a capital
                        // "U", marks a USB volume. Any other description, or a null one, makes it
                        // an external card.
                        if (volume.description != null && (volume.description.toLowerCase().contains("usb") || volume
                                .description.startsWith("U"))) {
                            /**
                             * 外插USB
                             */
                            descriptionId = R.string.a7d;
                            volumeName = FileUtils.getFileName(sPath);
                            volumeManager.setUsbRootPath(sPath);
                        } else {
                            volumeManager.setExternalPath(sPath);
                            descriptionId = R.string.fy;
                        }
                    }
                } else {
                    if (volume.description != null && volume.description.toLowerCase().contains("usb")) {
                        volumeName = FileUtils.getFileName(sPath);
                        volumeManager.setUsbRootPath(sPath);
                        descriptionId = R.string.a7d;
                    } else {
                        // Without the variable, a volume whose path starts with the manager's
                        // resolved USB root is also treated as USB.
                        String usbPath = volumeManager.resolveUsbRootPath();
                        if (!TextUtils.isEmpty(usbPath) && sPath.startsWith(usbPath)) {
                            volumeName = FileUtils.getFileName(sPath);
                            volumeManager.setUsbRootPath(sPath);
                            descriptionId = R.string.a7d;
                        } else {
                            volumeManager.setExternalPath(sPath);
                            descriptionId = R.string.fy;
                        }
                    }
                }
            } else {
                /**
                 * 内置的SD卡
                 */
                volumeManager.setPrimaryPath(sPath);
                descriptionId = R.string.g3;
            }
            // The index only counts volumes that were kept, so it stays dense across skipped ones.
            // The volume name is non-null only for USB entries.
            entryInfo.add(createNamedEntry(descriptionId, 512, index++, sPath, volumeName,
                    storagetotal, storageAvain));

        }
        String path;
        // This extra USB entry has no size figures (-1 for both) and takes the next unused index
        // without advancing it.
        if (AppInfoUtils.isApi23OrAbove() && (path = volumeManager.resolveUsbRootPath()) != null) {
            // An empty resolved path gives the entry index -1 and an empty name.
            if (path.isEmpty()) {
                volumeName = "";
                index = -1;
            } else {
                volumeName = FileUtils.getFileName(path);
            }
            entryInfo.add(createNamedEntry(R.string.a7d, 512, index, path,
                    volumeName, -1L, -1L));
        }
        // A volume's account id is its index, as the pages opened on it and the copy-to picker read it.
        for (Object entry : entryInfo) {
            ((AccountInfo) entry).setAccountId(((AccountInfo) entry).getIndex());
        }
        return entryInfo;
    }
}
