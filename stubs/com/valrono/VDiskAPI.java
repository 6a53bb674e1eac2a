/* Stand-in for the VDisk client API (com.valrono.VDiskAPI); the service is closed: sign-in never succeeds, listings and transfers answer nothing and changes fail. */
package com.valrono;

import java.io.InputStream;
import java.util.List;

import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataProvider;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataProvider.VdiskFeLogicFile;

public class VDiskAPI {
	public boolean isTokenNull() {
		return true;
	}

	public void getToken(String account, String password, String appKey, String appSecret, String loginType) {
	}

	public List<VdiskFeLogicFile> getListFiles(VdiskDataProvider provider, String path) {
		return null;
	}

	public VdiskFeLogicFile getFile(VdiskDataProvider provider, VdiskFeLogicFile parent, String name) {
		return null;
	}

	public String getDirId(String path) {
		return "";
	}

	public boolean copy(String srcId, String destDirId, String name) {
		return false;
	}

	public String shareFile(String id) {
		return null;
	}

	public boolean delete(String id, boolean isFolder) {
		return false;
	}

	public boolean rename(String id, String newName, boolean isFolder) {
		return false;
	}

	public boolean createFolder(String parentPath, String name) {
		return false;
	}

	public InputStream download(String id) {
		return null;
	}

	/** Upload base URL, token and log id; null while signed out. */
	public String[] getUploadRetStrings(boolean share) {
		return null;
	}
}
