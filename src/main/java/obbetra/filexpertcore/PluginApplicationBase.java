/*
 * Application base for network plugins that puts a content provider behind simple file calls. Each
 * operation creates the provider through the subclass's createProvider when none is set, calls
 * initTable (except getSyncTable and getAccountId), then delegates. A null argument returns null
 * or false without touching the provider. Integer results from makeDir and deleteFiles count as
 * success only when they equal 1. onCreate also publishes the instance through getInstance2, after
 * the base initialization.
 */
package obbetra.filexpertcore;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.InputStream;

import obbetra.filexpertcore.data.SyncTable;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.transmitserver.TransmitServerBase;

public abstract class PluginApplicationBase extends FeApplicationBase {

    /**
     * Separate from the base's instance so callers get the plugin type without a cast; set after
     * super.onCreate.
     */
    private static PluginApplicationBase instance2;
    protected NetWorkContentProviderBase contentProvider;
    protected TransmitServerBase transmitServer;

    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;
    }

    public void stopTransmitServer(){
        // Nothing happens when no transmit server was set.
        if (transmitServer != null)
            transmitServer.notifyStop();
    }

    public void onAccountChanged(String email){}

    public InputStream readFile(String uriString){
        if (uriString == null)
            return null;
        // The provider is created only while the field is null, so a subclass that assigns
        // contentProvider itself keeps its own.
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        return contentProvider.getInputStream(uriString);
    }

    public boolean uploadStream(String dest,InputStream inputStream,long length,int permission){
        if (dest == null)
            return false;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        // Returns whatever the provider reports; a null destination returns false first.
        return contentProvider.uploadFile(dest,inputStream,length,permission);
    }


    public Bundle getFileInfo(String uriString){
        if (uriString == null)
            return null;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        return contentProvider.getFileInfo(uriString);
    }


    public static PluginApplicationBase getInstance2() {
        return instance2;
    }

    /**
     * The second URI is passed through unchanged to the provider.
     */
    public ArrayMap<String, NetWorkFile> listFiles(Uri uri,Uri null_dest){
        if (uri == null)
            return null;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        return  contentProvider.getFiles(uri,null_dest);
    }

    /**
     * Called whenever a file operation finds no provider set.
     */
    protected abstract NetWorkContentProviderBase createProvider();

    public NetWorkFile getFile(Uri uri) {
        if (uri == null)
            return null;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        return contentProvider.getFile(uri);
    }

    public boolean uploadFile(String dest, Uri uri, long length) {
        if (dest == null || uri == null)
            return false;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        return contentProvider.uploadFile(dest, uri, length);
    }

    public boolean downloadFile(Uri uri, String filePath, long length) {
        if (uri == null || filePath == null)
            return false;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        return contentProvider.downloadFile(uri, filePath, length);
    }

    public boolean makeDir(Uri uri) {
        if (uri == null)
            return false;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        String url = uri.toString();
        Uri srcUri = Uri.parse(url.substring(0, url.lastIndexOf("/")));
        String folderName = url.substring(url.lastIndexOf("/") + 1);
        // Success only when the provider returns exactly 1.
        return contentProvider.makeDir(srcUri, folderName) == 1 ;
    }

    public boolean deleteFile(Uri uri) {
        if (uri == null)
            return false;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        // Any result other than 1 counts as failure.
        return contentProvider.deleteFiles(uri) == 1 ;
    }

    public boolean renameFile(Uri uri, Uri newUri) {
        if (uri == null || newUri == null)
            return false;
        if (contentProvider == null)
            contentProvider = createProvider();
        contentProvider.initTable();
        return contentProvider.rename(uri, newUri);
    }

    public SyncTable getSyncTable() {
        if (contentProvider == null)
            contentProvider = createProvider();
        // Unlike the other operations, no initTable call is made before delegating.
        return contentProvider.getSyncTable();
    }

    public int getAccountId(Uri uri){
        if (contentProvider == null)
            contentProvider = createProvider();
        return contentProvider.getAccountId(uri);
    }

    public Uri getDefaultUri(){
        // The base has no default location and returns null.
        return null;
    }

    public void onProgress(int progress){}


}
