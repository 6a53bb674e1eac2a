/*
 * Backs up and restores an app's private data directory with root access. getZipData copies
 * /data/data/<pkg> into the cloud data folder, registering this object as the copy listener so
 * that onCopy records each source path's permission string. The permissions are saved as perms.txt
 * inside the copy before it is zipped. restoreApkData unzips the archive, reads and deletes
 * perms.txt, root-copies the folder back, and then runs chown and chmod shell commands on each
 * recorded path under the app directory.
 */
package obbetra.filexpert.dataprovider.GCloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.compressor.CompressUtil;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.dataprovider.local.RootFile;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.Exec;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.RootCopyListener;

public class RootBackUpRestore implements RootCopyListener {
	/**
	 * Source path to permission string, filled only by onCopy and never cleared, so one instance
	 * keeps entries from earlier backups.
	 */
	private Map<String, String> perms = new HashMap<String, String>();
	/**
	 * Static, so every instance shares the folder from the latest getZipData call.
	 */
	private static String dataDirPath = "";
	private static final int bufferSize = 1024;
	private static final String LinkName = "desc.txt";

	/**
	 * Returns the zip as a FeLogicFile, or null if the root copy fails, no permissions were
	 * recorded (the copy is deleted in that case), or the zip does not exist afterwards.
	 */
	public FeLogicFile getZipData(String pkgNameToBackUp) throws Exception {

		String difPath = "/data/data/" + pkgNameToBackUp;
		dataDirPath = GCloudDirs.getCloudApkDataFile().getPath();

		boolean copyStatic = FileOperator.localRootCopyTo(difPath,
				dataDirPath, false, this, true);

		String zipFilePath = dataDirPath + File.separator + pkgNameToBackUp
				+ ".zip";

		if (copyStatic) {
			String srcPath = dataDirPath + File.separator + pkgNameToBackUp;
			String config = srcPath + File.separator + "perms.txt";
			File cf = new File(config);
			// perms.txt is written inside the copied folder, so it is packed with the data and
			// found again at pkgName/perms.txt on restore.
			if (!writePermsToFile(cf)) {
				LocalNormalFileDataProvider.getLocalFeLogicFileInstance(srcPath)
						.delete();
				return null;
			}

			CompressUtil.zip(srcPath, zipFilePath, null);

			FeLogicFile f = FeLogicFileFactory.getFeLogicFile(zipFilePath);
			
			if (f.exists()) { // checks whether the zip file was created
				return f;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	@Override
	public void onCopy(RootFile src, RootFile dst, boolean topCall) {
		if (!perms.containsKey(src.getPath())) {
			perms.put(src.getPath(), src.getPerms());
		}
	}

	/**
	 * Parses {"CONFIG":[{"PATH":..,"PERM":..}]}. If a PATH appears twice, the later entry wins.
	 */
	private Map<String, String> readPermsConfigFile(File config)
			throws IOException, JSONException {

		Map<String, String> pm = new HashMap<String, String>();
		InputStream is = new FileInputStream(config);
		String array = FeUtil.convertStreamToString(is, "utf-8");
		JSONObject jo = new JSONObject(array);
		JSONArray ja = jo.getJSONArray("CONFIG");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject obj = ja.getJSONObject(i);
			String path = obj.getString("PATH");
			String perm = obj.getString("PERM");
			pm.put(path, perm);
		}

		return pm;
	}

	/**
	 * Returns false without writing when no permissions were recorded, which makes getZipData
	 * abort the backup.
	 */
	private boolean writePermsToFile(File target) throws JSONException,
			IOException {

		if (perms == null || perms.isEmpty()) {
			return false;
		}
		JSONArray array = new JSONArray();
		Set<String> paths = perms.keySet();
		for (String path : paths) {
			String perm = perms.get(path);
			JSONObject obj = new JSONObject();
			obj.put("PATH", path);
			obj.put("PERM", perm);
			array.put(obj);
		}
		JSONObject jo = new JSONObject();
		jo.put("CONFIG", array);

		FileOutputStream out = new FileOutputStream(target);
		try {
			out.write(jo.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset only if UTF-8 is reported as unsupported.
			out.write(jo.toString().getBytes());
		}
		out.flush();
		out.close();
		return true;
	}

	// Wraps a value in single quotes so the shell treats it as one literal argument
	private static String shellQuote(String value) {
		// Each embedded quote becomes '\'' so that, for example, a'b becomes 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	// Tells whether the path names the given directory or something below it
	private static boolean isInsideDir(String path, String dir) {
		if (path == null) {
			return false;
		}
		// Any ".." segment is rejected outright, so a path cannot climb out of dir and still match
		// the prefix test.
		for (String seg : path.split("/")) {
			if (seg.equals("..")) {
				return false;
			}
		}
		// The trailing slash keeps /data/data/pkgx from counting as inside /data/data/pkg.
		return path.equals(dir) || path.startsWith(dir + "/");
	}

	public void restoreApkData(String zipPath, String toFile, String pkgName)
			throws Exception {
		String pstPath = DirTreeHelper.appendPath(toFile, pkgName);
		// The archive holds the folder pkgName itself.
		CompressUtil.unzip(zipPath, toFile, null);

		String config = DirTreeHelper.appendPath(pstPath, "perms.txt");

		File cf = new File(config);
		// The file is deleted after reading so that it is not copied into the app's data
		// directory.
		Map<String, String> pm = readPermsConfigFile(cf);
		cf.delete();
		Set<String> paths = pm.keySet();

		// Owner and group are read from the existing app directory before the restored files are
		// copied over it.
		String appDataDir = "/data/data/" + pkgName;
		RootFile rf = RootFile.creatRootFileFromPath(appDataDir);
		String ownerStr = rf.getOwner();
		String ownerGrpStr = rf.getOwnerGrp();

		FileOperator.localRootCopyTo(pstPath, "/data/data", false, null, true);

		String testPath = "";
		int a = 0;
		Iterator<String> ite = paths.iterator();
		// Picks the first recorded path under the app directory to probe chown syntax. If none
		// qualifies, the probe runs on the empty path.
		while (ite.hasNext()) {
			String candidate = ite.next();
			if (isInsideDir(candidate, appDataDir)) {
				testPath = candidate;
				break;
			}
		}

		// Two chown syntaxes; the first one that works on a sample path is used for all files
		String patern[] = {"chown " + ownerStr + ":" + ownerGrpStr,
				"chown " + ownerStr + "." + ownerGrpStr };
		// Stays 0 when neither syntax returns exit code 0, so the colon form is then used for
		// every file.
		int paternIndex = 0;
		for (int i = 0; i < patern.length; i++) {
			a = Exec.getInstance().execute(
					patern[i] + " " + shellQuote(testPath), null);
			if (a == 0) {
				paternIndex = i;
				break;
			}

		}

		for (String path : paths) {

			// Recorded paths are the original /data/data/<pkg> sources, and any path outside that
			// directory is skipped.
			if (!isInsideDir(path, appDataDir)) {
				continue;
			}
			String perm = pm.get(path);
			Exec.getInstance().execute(
					patern[paternIndex] + "  " + shellQuote(path), null);

			Exec.getInstance().execute(
					"chmod " + getNumPerm(perm) + "  " + shellQuote(path), null);
		}
	}

	// Converts an "rwxr-xr-x" style permission string to its octal digits
	private String getNumPerm(String charPerm) {
		// Reads exactly the first nine characters, which must exist; for "rwxr-x--x" the triples
		// give 7, 5 and 1, so the result is 7*100 + 5*10 + 1 = "751".
		int result = 0;
		
		int count = 0;
		for(int i = 2; i >= 0; i--) {
			
			int num = 0;
			num += rwxProcess(charPerm.charAt(count++));
			num += rwxProcess(charPerm.charAt(count++));
			num += rwxProcess(charPerm.charAt(count++));
			result += num * Math.pow(10, i);
		}
		
		return String.valueOf(result);
	}

	/**
	 * Any character other than r, w or x, such as '-', adds nothing to the digit.
	 */
	private int rwxProcess(char ch) {
		if (ch == 'r') {
			return 4;
		} else if(ch == 'w') {
			return 2;
		} else if (ch == 'x') {
			return 1;
		} else {
			return 0;
		}
		
	}

	private JSONObject readLinkFile(String LinkPath) throws Exception {
		InputStream is = new FileInputStream(new File(LinkPath));
		String data = FeUtil.convertStreamToString(is, "utf-8");
		return new JSONObject(data);
	}

	private void createLinkFile(String LinkPath, String linkJSON) throws Exception {
		File Link = new File(LinkPath);
		FileWriter writer = new FileWriter(Link);
		writer.write(linkJSON);
		writer.flush();
		writer.close();
	}
	

}
