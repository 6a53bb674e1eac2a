package obbetra.filexpert.dataprovider.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The network page's saved servers: SMB (type 0), FTP (1), SFTP (2), FTPS (3) and cloud accounts
 * (4), kept as one JSON list in the app's preferences file "network_servers".
 */
public class NetworkServerMgr {
	private static final String PREFS = "network_servers";
	private static final String KEY = "servers";

	private static NetworkServerMgr sInstance;

	private final SharedPreferences mPrefs;
	private List<networkServer> mCache;

	public static class networkServer {
		public String uuid;
		public int mType;
		public String mDomain;
		public String mIp;
		public boolean mAny;
		public String mUser;
		public String mPassword;
		public int mPort;
		public String encode;
		public String alias;
		public String mCloudClassName;
		public String mCloudTagName;

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("uuid", uuid).put("type", mType).put("domain", mDomain).put("ip", mIp)
					.put("any", mAny).put("user", mUser).put("password", mPassword).put("port", mPort)
					.put("encode", encode).put("alias", alias).put("cloudClass", mCloudClassName)
					.put("cloudTag", mCloudTagName);
		}

		static networkServer fromJson(JSONObject o) {
			networkServer s = new networkServer();
			s.uuid = o.optString("uuid");
			s.mType = o.optInt("type");
			s.mDomain = o.optString("domain");
			s.mIp = o.optString("ip");
			s.mAny = o.optBoolean("any");
			s.mUser = o.optString("user");
			s.mPassword = o.optString("password");
			s.mPort = o.optInt("port");
			s.encode = o.optString("encode");
			s.alias = o.optString("alias");
			s.mCloudClassName = o.optString("cloudClass");
			s.mCloudTagName = o.optString("cloudTag");
			return s;
		}
	}

	private NetworkServerMgr(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized NetworkServerMgr getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NetworkServerMgr(context);
		}
		return sInstance;
	}

	/** A copy of the saved servers, in the order they were added. */
	public synchronized List<networkServer> getAllServers() {
		if (mCache == null) {
			updateCache();
		}
		return new ArrayList<networkServer>(mCache);
	}

	/** Reads the saved list again. */
	public synchronized void updateCache() {
		List<networkServer> list = new ArrayList<networkServer>();
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(networkServer.fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCache = list;
	}

	private void save(List<networkServer> list) {
		JSONArray array = new JSONArray();
		try {
			for (networkServer s : list) {
				array.put(s.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPrefs.edit().putString(KEY, array.toString()).commit();
		mCache = list;
	}

	private networkServer put(String oldIp, int type, String domain, String ip, boolean any, String user,
			String password, int port, String encode, String alias) {
		List<networkServer> list = getAllServers();
		networkServer s = null;
		if (oldIp != null) {
			for (networkServer old : list) {
				if (old.mType == type && oldIp.equals(old.mIp)) {
					s = old;
					break;
				}
			}
		}
		if (s == null) {
			s = new networkServer();
			s.uuid = UUID.randomUUID().toString();
			s.mType = type;
			list.add(s);
		}
		s.mDomain = domain;
		s.mIp = ip;
		s.mAny = any;
		s.mUser = user;
		s.mPassword = password;
		s.mPort = port;
		s.encode = encode;
		s.alias = alias == null ? "" : alias;
		save(list);
		return s;
	}

	public networkServer add(String domain, String ip, boolean any, String user, String password, String alias) {
		return put(null, 0, domain, ip, any, user, password, 0, "", alias);
	}

	public networkServer addFtpServer(String domain, String ip, boolean any, String user, String password,
			int port, String encode, String alias) {
		return put(null, 1, domain, ip, any, user, password, port, encode, alias);
	}

	public networkServer addSftpServer(String domain, String ip, String user, String password, int port,
			String encode, String alias) {
		return put(null, 2, domain, ip, false, user, password, port, encode, alias);
	}

	public networkServer addFtpsServer(String domain, String ip, boolean any, String user, String password,
			int port, String encode, String alias) {
		return put(null, 3, domain, ip, any, user, password, port, encode, alias);
	}

	public networkServer addCloudServer(String className, String tagName, String user, String password,
			String alias) {
		networkServer s = put(null, 4, "", "", false, user, password, 0, "", alias);
		s.mCloudClassName = className;
		s.mCloudTagName = tagName;
		save(getAllServers());
		return s;
	}

	public void modify(String oldIp, String domain, String ip, boolean any, String user, String password,
			String alias) {
		put(oldIp, 0, domain, ip, any, user, password, 0, "", alias);
	}

	public void modifyFtpServer(String oldIp, String domain, String ip, boolean any, String user,
			String password, int port, String encode, String alias) {
		put(oldIp, 1, domain, ip, any, user, password, port, encode, alias);
	}

	public void modifySftpServer(String oldIp, String domain, String ip, boolean any, String user,
			String password, int port, String encode, String alias) {
		put(oldIp, 2, domain, ip, any, user, password, port, encode, alias);
	}

	public void modifyFtpsServer(String oldIp, String domain, String ip, boolean any, String user,
			String password, int port, String encode, String alias) {
		put(oldIp, 3, domain, ip, any, user, password, port, encode, alias);
	}

	/** Whether an SMB or FTP server at this address is saved already. */
	public boolean isAdded(String ip) {
		for (networkServer s : getAllServers()) {
			if (s.mType != 4 && ip.equals(s.mIp)) {
				return true;
			}
		}
		return false;
	}

	/** Sets the shown name of the account saved under uuid (a cloud's user name once signed in). */
	public void update(String uuid, String alias) {
		List<networkServer> list = getAllServers();
		for (networkServer s : list) {
			if (s.uuid.equals(uuid)) {
				s.alias = alias == null ? "" : alias;
			}
		}
		save(list);
	}

	/** Removes these servers; returns how many were removed. */
	public int remove(List<networkServer> servers) {
		List<networkServer> list = getAllServers();
		int count = 0;
		for (networkServer gone : servers) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).uuid.equals(gone.uuid)) {
					list.remove(i);
					count++;
				}
			}
		}
		save(list);
		return count;
	}
}
