/*
 * Identifies share channels by their string resource ids, so each channel constant is also its
 * label resource; IDS lists every channel in one fixed order.
 */
package obbetra.filexpert.socialshare;

import obbetra.filexpert.R;

public interface SocialShareConstant {
	/**
	 * These are not final, so they cannot serve as switch case labels; callers compare them with
	 * ==.
	 */
	public static int WEIBO = R.string.sweibo;
	public static int RENREN = R.string.renren;
	public static int TENCENT = R.string.tweibo;
	public static int TWITTER = R.string.twitter;
	public static int FACEBOOK = R.string.facebook;
	public static int GMAIL = R.string.gmail;
	public static int SMS = R.string.sms;
	public static final String followOfficial = "FollowFilexpert";

	public static final int[] IDS = {R.string.twitter, R.string.facebook,
			R.string.sweibo, R.string.tweibo, R.string.renren, R.string.gmail,
			R.string.sms };
}
