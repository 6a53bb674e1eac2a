/*
 * The contract for a network channel: startServer authenticates and posts, and on a server already
 * in use setComment followed by writeComment posts again.
 */
package obbetra.filexpert.socialshare;

import android.content.Context;

public interface SocialShareServer {
	boolean getToken(String id, String passwd);

	boolean writeComment();

	void setComment(String comment);

	boolean isSuccessful();

	void startServer(String comment, Context context);

	boolean isServerUseful();

}
