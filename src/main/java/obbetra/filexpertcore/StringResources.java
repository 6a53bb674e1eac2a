package obbetra.filexpertcore;

import obbetra.filexpert.R;

/** The texts of the core library, from the app's resources. */
public class StringResources {
	public static final int add_to_paste = R.string.add_to_paste;
	public static final int boxnet = R.string.boxnet;
	public static final int create_ftp_client = R.string.create_ftp_client;
	public static final int create_smb_client = R.string.create_smb_client;
	public static final int dropbox = R.string.dropbox;
	public static final int googledriver = R.string.googledriver;
	public static final int kdriver = R.string.kdriver;
	public static final int mediafire = R.string.mediafire;
	public static final int network_no_connection = R.string.network_no_connection;
	public static final int one_driver = R.string.one_driver;
	public static final int sugarsync = R.string.sugarsync;
	public static final int v_disk = R.string.v_disk;
	public static final int yandex = R.string.yandex;
}
