/*
 * Logs into a cloud-disk server, reusing a stored auth token when one exists and otherwise
 * starting the full login flow.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu;

import java.io.File;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;

public class BaiduCDUtilPublic implements BaiduKeys {
    public static void login(FileLister lis, LegacyPageData pageData,
                             NetworkServerMgr.networkServer server) {
        // Tokens are stored per server, keyed by "BaiduCD" plus the server uuid; for example, uuid
        // "x1" gives "BaiduCDx1".
        String token= FeApp.getSettings().
                getAuthToken("BaiduCD"+server.uuid);
        if (null==token){
            BaiduCLoudDiskUtil.login(lis, pageData, server);
        }else {
            // The static TOKEN is set before navigation so that the listing started next can use
            // it.
            BaiduCLoudDiskUtil.TOKEN=token;
            // Opens the server root, File.separator, as a forward step.
            pageData.gotoDirGeneric(File.separator, DIR_ENTER_MODE.FORWARD,29);
        }
    }
}
