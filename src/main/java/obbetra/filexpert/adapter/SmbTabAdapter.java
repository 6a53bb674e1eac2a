package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The SMB accounts an SMB plug-in keeps: a tap opens the account's share. */
public class SmbTabAdapter extends FtpTabAdapter {

	public SmbTabAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
