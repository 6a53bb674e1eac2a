/*
 * Lets a share server follow the official account; SocialShareUtil casts its cached weibo and
 * twitter servers to this type.
 */
package obbetra.filexpert.socialshare;

public interface FeOfficialFollower {
	public void followFilexpert();

}
