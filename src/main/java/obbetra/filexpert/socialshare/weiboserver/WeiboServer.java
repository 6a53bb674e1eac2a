package obbetra.filexpert.socialshare.weiboserver;

import android.content.Context;

import obbetra.filexpert.socialshare.SocialShareServer;

/**
 * Sharing to Weibo: a third-party sign-in and posting service that is not rebuilt here, so this
 * server never signs in and posts nothing (isServerUseful and isSuccessful stay false).
 */
public class WeiboServer implements SocialShareServer {
	private String mComment;

	public boolean getToken(String id, String passwd) {
		return false;
	}

	public boolean writeComment() {
		return false;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public boolean isSuccessful() {
		return false;
	}

	public void startServer(String comment, Context context) {
		setComment(comment);
	}

	public boolean isServerUseful() {
		return false;
	}
}
