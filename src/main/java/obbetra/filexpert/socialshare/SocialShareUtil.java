/*
 * Routes a share request to a channel on a background thread, keeping one cached server per
 * network channel in static fields. A cached server is reused only while isServerUseful reports
 * true; otherwise a new one is built and its startServer is called, which can send the user to a
 * login screen. Email and SMS bypass the cache and hand the text straight to their helpers. Work
 * in writeComment and followFilexpert runs under a lock on the class, so those requests run one at
 * a time.
 */
package obbetra.filexpert.socialshare;

import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.socialshare.facebookserver.FacebookServer;
import obbetra.filexpert.socialshare.gmailutils.GmailUtils;
import obbetra.filexpert.socialshare.renrenserver.RenrenServer;
import obbetra.filexpert.socialshare.smsutils.SMSUtils;
import obbetra.filexpert.socialshare.tencentserver.TencentServer;
import obbetra.filexpert.socialshare.twitterserver.TwitterServer;
import obbetra.filexpert.socialshare.weiboserver.WeiboServer;

public class SocialShareUtil implements SocialShareConstant {

	/**
	 * Volatile so that getServer and cleanServer, which read and write these fields without the
	 * lock, see the latest instance.
	 */
	private static volatile SocialShareServer weiboServer = null;
	private static volatile SocialShareServer renrenServer = null;
	private static volatile SocialShareServer tencentServer = null;
	private static volatile SocialShareServer twitterServer = null;
	private static volatile SocialShareServer facebookServer = null;

	/**
	 * Returns at once while the post runs on a new thread; shareTo must be one of the
	 * SocialShareConstant ids, and any other value does nothing.
	 */
	public static void writeComment(final String comment, final int shareTo) {
		new Thread() {
			@Override
			public void run() {
				// The class lock keeps two threads from both creating a server for the same
				// channel and overwriting each other's field.
				synchronized (SocialShareUtil.class) {
				if (shareTo == WEIBO) {
					if (weiboServer == null || !weiboServer.isServerUseful()) {
						// A new server replaces a missing or not-yet-useful one, and startServer
						// receives the comment so it can post once authenticated.
						weiboServer = new WeiboServer();

						weiboServer.startServer(comment, FileLister
								.getInstance());
					} else {
						// On the reuse path the comment must be set first, because writeComment
						// posts the stored text.
						weiboServer.setComment(comment);
						weiboServer.writeComment();
					}
				} else if (shareTo == RENREN) {
					if (renrenServer == null || !renrenServer.isServerUseful()) {
						renrenServer = new RenrenServer();

						renrenServer.startServer(comment, FileLister
								.getInstance());
					} else {
						renrenServer.setComment(comment);
						renrenServer.writeComment();
					}
				} else if (shareTo == TENCENT) {
					if (tencentServer == null
							|| !tencentServer.isServerUseful()) {
						tencentServer = new TencentServer();

						tencentServer.startServer(comment, FileLister
								.getInstance());
					} else {
						tencentServer.setComment(comment);
						tencentServer.writeComment();
					}
				} else if (shareTo == TWITTER) {
					if (twitterServer == null
							|| !twitterServer.isServerUseful()) {
						twitterServer = new TwitterServer();

						twitterServer.startServer(comment, FileLister
								.getInstance());
					} else {
						twitterServer.setComment(comment);
						twitterServer.writeComment();
					}
				} else if (shareTo == FACEBOOK) {
					if (facebookServer == null
							|| !facebookServer.isServerUseful()) {
						facebookServer = new FacebookServer();

						facebookServer.startServer(comment, FileLister
								.getInstance());
					} else {
						facebookServer.setComment(comment);
						facebookServer.writeComment();
					}
				} else if (shareTo == GMAIL) {
					// Email and SMS keep no state, so each request goes straight to its helper.
					GmailUtils.sendGmailMessage(comment);
				} else if (shareTo == SMS) {
					SMSUtils.sendShortMessage(comment);
				}
				}

			}

		}.start();

	}

	/**
	 * Returns the cached server for a network channel. It returns null for email, SMS, any unknown
	 * id, and any channel never started or since cleaned.
	 */
	public static SocialShareServer getServer(int mode) {
		return (mode == WEIBO ? weiboServer : mode == RENREN ? renrenServer
				: mode == TENCENT ? tencentServer : mode == TWITTER ? twitterServer
						: mode == FACEBOOK ? facebookServer : null);

	}

	/**
	 * Dropping the cached server makes the next request build a new one and authenticate again;
	 * ids without a cache are ignored.
	 */
	public static void cleanServer(int mode) {
		if (mode == WEIBO) {
			weiboServer = null;
		} else if (mode == RENREN) {
			renrenServer = null;
		} else if (mode == TENCENT) {
			tencentServer = null;
		} else if (mode == TWITTER) {
			twitterServer = null;
		} else if (mode == FACEBOOK) {
			facebookServer = null;
		}
	}

	/**
	 * Only the weibo and twitter ids are handled; any other id starts a thread that does nothing.
	 */
	public static void followFilexpert(final int whichChannel,
			final Context context) {
		final AtomicBoolean finished = new AtomicBoolean(false);
		new Thread() {
			@Override
			public void run() {
				synchronized (SocialShareUtil.class) {
				if (whichChannel == WEIBO) {
					if (weiboServer == null || !weiboServer.isServerUseful()) {
						weiboServer = new WeiboServer();
						// A null comment is passed here rather than text to post.
						weiboServer.startServer(null, context);

					} else {
						((FeOfficialFollower) weiboServer).followFilexpert();
					}
				} else if (whichChannel == TWITTER) {
					if (twitterServer == null || !twitterServer.isServerUseful()) {
						twitterServer = new TwitterServer();
						twitterServer.startServer(null, context);
					} else {
						((FeOfficialFollower) twitterServer).followFilexpert();
					}
				}
				}
				finished.set(true);
			}
		}.start();
	}

	/**
	 * Removes the notification posted under id 8 through the system notification service.
	 */
	public static void cancelNotify() {
		NotificationManager mNM = (NotificationManager) FeApp.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(8);

	}

}
