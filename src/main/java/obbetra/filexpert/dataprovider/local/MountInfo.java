package obbetra.filexpert.dataprovider.local;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of /proc/mounts: device, mount point, file system and options.
 */
public class MountInfo {
	public String device;
	public String mountpoint;
	public String fs;
	public String options;

	/** The mounts of this process, or null when /proc/mounts cannot be read. */
	public static List<MountInfo> getMounts() {
		List<MountInfo> list = new ArrayList<MountInfo>();
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = r.readLine()) != null) {
				String[] parts = line.split("\\s+");
				if (parts.length < 4) {
					continue;
				}
				MountInfo info = new MountInfo();
				info.device = parts[0];
				info.mountpoint = parts[1];
				info.fs = parts[2];
				info.options = parts[3];
				list.add(info);
			}
			return list;
		} catch (IOException e) {
			return null;
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
