/*
 * Carries an error number returned by the server, and optionally the whole JSON reply, as a
 * checked ClouddiskException. Positive constants are clouddisk service codes and negative ones are
 * authentication and file-system codes. The static parsePathErrList reads a batch reply's overall
 * errno and its per-path errors, and turns malformed JSON into ClouddiskInvalidJsonException.
 */
package com.baidu.clouddriveapi.exception;

import com.baidu.clouddriveapi.BasicOjbects;
import com.baidu.clouddriveapi.Common;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClouddiskAPIErrorException extends ClouddiskException {
	//Clouddisk errno definition
	public final static int result_Clouddisk_server_error = 1;
	public final static int result_Clouddisk_param_error = 2;
	public final static int result_Clouddisk_overload = 3;
	public final static int result_Clouddisk_new_filename_invalid = 4;
	public final static int result_Clouddisk_dest_dir_invalid = 5;
	public final static int result_Clouddisk_ns_invalid = 7;
	public final static int result_Clouddisk_id_invalid = 8;
	public final static int result_Clouddisk_key_invalid = 9;
	public final static int result_Clouddisk_createfile_failed = 10;
	public final static int result_Clouddisk_userid_invalid = 11;
	public final static int result_Clouddisk_batch_failed = 12;
	public final static int result_Clouddisk_share_dir_failed = 13;
	public final static int result_Clouddisk_database_error = 14;
	
	/*Authentication errno definition */
	public final static int result_delete_system_folder = -21;
	public final static int result_space_full = -10;
	public final static int result_parent_not_exist = -11;
	public final static int result_device_not_reg = -12;
	public final static int result_device_already_bind = -13;
	public final static int result_name_pwd_error = -1;		// bduss error of login
	public final static int result_not_active = -3;			// account from regist to valied to active, errno = -3
	public final static int result_bduss_invalid = -6;		// bduss error, errno = -6
	public final static int result_no_cookie = -4;	// cookie error, errno = -4
	public final static int result_key_invalid = -5; // Clouddrive access_key
														// error, errno = -5
	public final static int result_dir_error = -7; 	// directory error, errno =
													// -7

	public final static int result_dir_already_exist = -8; // directory already
															// exist
	public final static int result_dir_not_exist = -9; // directory is not
														// exist, errno =
														// -9
	private static final long serialVersionUID = 8636003274906680877L;
	
	private int mErrno;
	/**
	 * Null when the one-argument constructor is used, which toString checks.
	 */
	private JSONObject mjson;
	public ClouddiskAPIErrorException(int err_no, JSONObject json) {
		mErrno = err_no;
		mjson = json;
	}
	
	public ClouddiskAPIErrorException(int err_no) {
		mErrno = err_no;
	}
	
	@Override
	public String toString() {
		// The JSON text is appended directly after the number with no separator. If printing the
		// JSON fails, the JSONException is dropped and only the number is returned.
		String errorString = "ClouddiskAPIErrorException, server returned: " + mErrno;
		if (null != mjson) try {
			errorString += mjson.toString(4);
		} catch (JSONException e) {
			
		}
		return errorString;
	}
	
	public int getErrno() {
		return mErrno;
	}
	
	public JSONObject getJson() {
		return mjson;
	}
	
	/**
	 * Given {"errno":12,"info":[{"path":"/a","errno":-9}]}, it adds one reqErrPath ("/a", -9) to
	 * outPaths and returns 12. A missing key throws ClouddiskInvalidJsonException, and any entries
	 * already added stay in outPaths.
	 */
	public static int parsePathErrList(JSONObject json, List<BasicOjbects.reqErrPath> outPaths) throws ClouddiskException {
		if ( null == json || null == outPaths ) throw new ClouddiskException("json or outPaths is null");
		try {
			int errno = json.getInt(Common.JSONKey_Errno);
			// parse result
			JSONArray jsonArray = json.getJSONArray(Common.JSONKey_Info);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Assumes each array element is an object. The cast is outside the JSONException
				// catch.
				JSONObject jo = (JSONObject) jsonArray.opt(i);
				BasicOjbects.reqErrPath data = new BasicOjbects.reqErrPath();
				data.path = jo.getString(Common.JSONKey_Path);
				data.errno = jo.getInt(Common.JSONKey_Errno);
				outPaths.add(data);
			}
			return errno;
		} catch (JSONException e) {
			throw new ClouddiskInvalidJsonException(json);
		}
	}
}
