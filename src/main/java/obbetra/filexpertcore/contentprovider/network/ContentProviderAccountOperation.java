/*
 * Three methods take a name and a Bundle and return a Bundle, two return Cursors, and one returns
 * a String; implementations supply every behavior.
 */
package obbetra.filexpertcore.contentprovider.network;

import android.database.Cursor;
import android.os.Bundle;

/**
 * Content Provider的链接层
 * 
 */
public interface ContentProviderAccountOperation {

    public String getContentProviderContract();
    
    public Bundle cloudCopyInterface(String name,Bundle data);

    public Bundle getCloudToken(String name, Bundle data);

    public Bundle getCloudTokenFinish(String name, Bundle data);

    public Cursor queryUserCount();

    /**
     * Only this query takes a name.
     */
    public Cursor queryTokenByCloudName(String name);
}
