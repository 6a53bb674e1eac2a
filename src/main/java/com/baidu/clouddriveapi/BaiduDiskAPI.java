package com.baidu.clouddriveapi;

import android.os.SystemClock;

import com.baidu.clouddriveapi.BasicOjbects.BindData;
import com.baidu.clouddriveapi.BasicOjbects.FileData;
import com.baidu.clouddriveapi.BasicOjbects.GetquotaData;
import com.baidu.clouddriveapi.BasicOjbects.ShareProperty;
import com.baidu.clouddriveapi.BasicOjbects.reqCreateData;
import com.baidu.clouddriveapi.BasicOjbects.reqOpearateData;
import com.baidu.clouddriveapi.BasicOjbects.reqRenameData;
import com.baidu.clouddriveapi.BasicOjbects.reqStringIntPair;
import com.baidu.clouddriveapi.exception.ClouddiskAPIErrorException;
import com.baidu.clouddriveapi.exception.ClouddiskException;
import com.baidu.clouddriveapi.exception.ClouddiskIOException;
import com.baidu.clouddriveapi.exception.ClouddiskInvalidJsonException;
import com.baidu.clouddriveapi.exception.ClouddiskLocalStorageFullException;
import com.baidu.clouddriveapi.exception.ClouddiskPartialFileException;
import com.baidu.clouddriveapi.exception.ClouddiskUnauthroizedException;
import com.baidu.clouddriveapi.oauth.BaiduOAuth;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu Disk API, main function set
 *
 */
public final class BaiduDiskAPI {
    
    /**
     * the API version
     */
    public static final int VERSION = 1;
    
    /**
     * the SDK version
     */
    public static final String SDK_VERSION = "1.0.0";

    // the prefix segment between host root and methods segment (binding, upload, etc.)
    public String getServerName() {
        return DEFAULT_HOST_NAME;
    }
    
    /** Default host name */

    public static final String DEFAULT_HOST_NAME = "baoheapi.baidu.com/netdisk";
    
    /** Upload block size: 4M */
    private static final int UPLOAD_BLOCK_SIZE  = 4 * 1024 * 1024;

    /** 
     * One time upload bytes size: 10K
     */
    private static final int UPLOAD_BYTES_SIZE  = 10 * 1024;
    
    /** One time download bytes size : 10K */
    private static final int DOWNLOAD_BYTES_SIZE    = 10 * 1024;
    
    private BaiduOAuth mOAuth;
    public BaiduDiskAPI(BaiduOAuth oauth) {
        if(oauth == null){
            throw new IllegalArgumentException("BaiduOAuth must not be null.");
        }
        mOAuth = oauth;
    }
    public BaiduOAuth getOAuth(){
        return mOAuth;
    }
    /**
     * link user and diskserver ,users have their exclusive space
     *
     * @return the Binding information {@code BindData}, please reference to {@code BasicOjbects.BindData}
     * @throws ClouddiskAPIErrorException
     * @throws ClouddiskIOException
     * @throws ClouddiskInvalidJsonException
     * @throws ClouddiskException 
     */
    public BindData reqBinding() throws ClouddiskIOException, ClouddiskInvalidJsonException, ClouddiskAPIErrorException, ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("encryptdata", "0"));
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "binding", VERSION, params, mOAuth);
        throwIfErrnoInJson(json);

        BindData ret = new BindData();
        try {
            ret.total_size = json.getLong("total");
            ret.inc_size = json.getLong("incspace");
            ret.my_bind = json.getInt("owner");
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
        return ret;
    }
    
    /**
     * get total and used size of the user's sapce
     * @throws ClouddiskException 
     */
    public GetquotaData reqGetquota() throws ClouddiskException{
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "getquota", VERSION, null, mOAuth);
        throwIfErrnoInJson(json);
        
        GetquotaData getquotaData = new GetquotaData();
        
        try {
            // throwIfErrnoInJson has already passed, so errno is always 0 here.
            getquotaData.errno = json.getInt("errno");
            getquotaData.total = json.getLong("total");
            getquotaData.usded = json.getLong("used");
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
        return getquotaData;
    }
    
    /**
     * upload file, will automatically completing the rest of work, such as getting S3 URL and commit metadata
     *
     * @param serverPath the server path by absolute(local storage root dir by the client)
     * @param srcStoragePath the local storage file path of the client disk
     * @return the result of the commit request
     * @throws ClouddiskException 
     * @throws IOException 
     */
    public reqCreateData UploadFile(String serverPath, String srcStoragePath, StatusListner listener) throws ClouddiskException, IOException{
        // Order matters. The upload URL is fetched first, the blocks are sent to it, and only then
        // is the metadata committed with the collected block MD5s and the same filesize.
        long filesize = getFilesize(srcStoragePath);
        String uploadurl = reqUpload(filesize, null, 0);
        List<String> block_list = uploadFilePro(uploadurl, filesize, srcStoragePath, getNameInPath(serverPath), listener);
        if (block_list.size() < (int) Math.ceil((double) filesize / (double) UPLOAD_BLOCK_SIZE))
            throw new ClouddiskException("upload stopped before all blocks were sent");
        reqCreateData create_status = reqCreate(serverPath, filesize, 0, block_list);
        return create_status;
    }
    /**
     * Returns the part from the last '/' onward, keeping the slash: "/docs/a.txt" gives "/a.txt".
     * path must contain '/', because lastIndexOf returns -1 otherwise and substring(-1) throws.
     */
    private static String getNameInPath(String path){
        String filename = path;
        int position = filename.lastIndexOf("/");
        filename = filename.substring(position, filename.length());
        return filename;
    }
    /**
     * The size comes from the stream's channel, so files over 2 GiB are measured fully.
     * The stream is closed even when reading the size throws.
     */
    private static long getFilesize(String srcStoragePath) throws IOException
    {
        long filesize = 0;
        FileInputStream fis = null;
        try{
            fis = new FileInputStream(srcStoragePath);
            filesize = fis.getChannel().size();
        }finally{
            if(fis != null){
                fis.close();
            }
        }
        return filesize;
    }
    /**
     * Sends the local file as consecutive 4 MiB blocks, one multipart POST per block to the same
     * upload URL. It returns the Content-MD5 reply header of each block in block order. reqCreate
     * commits that order as block_list, so blocks must not be sent or collected out of order.
     */
    private List<String> uploadFilePro(String s3url, long filesize, String fileLocalStorPath, String fileName, StatusListner listener) throws ClouddiskException, IOException{
        // Number of blocks, rounded up. Example: a 10,485,760-byte file gives 2.5, so 3 blocks of
        // 4,194,304, 4,194,304 and 2,097,152 bytes. A zero-byte file gives 0 blocks, so no request
        // is made and the returned list is empty.
        int block = (int) Math.ceil((double) filesize / (double) UPLOAD_BLOCK_SIZE);
        long done_len = 0;
        int last_progress = -1;
        long last_update_clock = 0;
        RandomAccessFile randomFile = null;
        HttpURLConnection conn = null;
        List<String> mResponseList = new ArrayList<String>();
        try{
            URL mUrl = new URL(s3url);
            byte[] buffer;
            // A single-block file only needs a buffer of its own size. Otherwise one 4 MiB buffer
            // is reused for every block, and only its first block_len bytes are sent.
            if(block==1)
                buffer = new byte[(int) filesize];
            else
                buffer = new byte[UPLOAD_BLOCK_SIZE];
            randomFile = new RandomAccessFile(fileLocalStorPath, "r");
            int block_len = 0;
            for(int i=0; i<block; i++){
                // Every block is full size except the last. Example for the 10,485,760-byte file
                // at i = 2: 3 * 4,194,304 exceeds the size, so block_len is 10,485,760 - 8,388,608
                // = 2,097,152.
                block_len = (int)(((i+1)*(long)UPLOAD_BLOCK_SIZE)>filesize?filesize-((long)UPLOAD_BLOCK_SIZE*i):UPLOAD_BLOCK_SIZE);
                randomFile.seek((long)UPLOAD_BLOCK_SIZE*i);
                randomFile.read(buffer, 0, block_len);
                // The boundary is the current time in milliseconds, so each block request gets its
                // own.
                String boundary = String.valueOf(System.currentTimeMillis());
                if (conn != null)
                    conn.disconnect();
                conn = (HttpURLConnection) mUrl.openConnection();
                // These timeouts apply to each block request separately: 6 s to connect and 10 s
                // between reads.
                conn.setConnectTimeout(6 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setRequestProperty("User-Agent", "BAIDU_NETDISK");
                // The header declares the boundary as "--" plus the timestamp. The body lines
                // below prefix it with another "--", as multipart delimiters require, and the
                // final delimiter adds a trailing "--".
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--" + boundary);
                conn.setAllowUserInteraction(false);
                conn.setRequestProperty("Content-Transfer-Encoding", "binary");
                // length must equal the exact number of body bytes written below, because
                // setFixedLengthStreamingMode rejects a body of any other size. Each text part is
                // measured with the same getBytes() call used when writing it, plus block_len for
                // the file data.
                int length = 0;
                StringBuffer pre = new StringBuffer("----" + boundary).append("\r\n");
                pre.append("Content-Disposition: form-data; name=\"Filename\"").append("\r\n\r\n");
                pre.append(fileName).append("\r\n");
                length += pre.toString().getBytes().length;
                StringBuffer boundary_start = new StringBuffer("----" + boundary).append("\r\n");
                boundary_start.append("Content-Disposition: form-data; name=\"FileData\"; filename=\"" + fileName + "\"\r\n");
                boundary_start.append("Content-Type: application/octet-stream").append("\r\n\r\n");
                length += boundary_start.toString().getBytes().length + block_len;
                StringBuffer boundary_upload = new StringBuffer("\r\n----" + boundary).append("\r\n");
                boundary_upload.append("Content-Disposition: form-data; name=\"Upload\"").append("\r\n\r\n");
                boundary_upload.append("Submit Query").append("\r\n");
                boundary_upload.append("----" + boundary + "--");
                length += boundary_upload.toString().getBytes().length;
                conn.setRequestProperty("Content-Length", String.valueOf(length));
                conn.setFixedLengthStreamingMode(length);
                OutputStream upload_buffer = conn.getOutputStream();
                upload_buffer.write(pre.toString().getBytes());
                upload_buffer.write(boundary_start.toString().getBytes());
                // The block is written in 10 KiB slices. Example: a 2,097,152-byte block takes 205
                // writes, 204 of 10,240 bytes and a last one of 8,192.
                int bytes_count = (int)Math.ceil((double) block_len / (double) UPLOAD_BYTES_SIZE);
                for (int j=0; j<bytes_count; j++) {
                    int _len = (int) ((j+1)*UPLOAD_BYTES_SIZE>block_len?block_len-(j*UPLOAD_BYTES_SIZE):UPLOAD_BYTES_SIZE);
                    upload_buffer.write(buffer, j*UPLOAD_BYTES_SIZE, _len);
                    done_len += _len;
                }
                // Whole percent of the file, advancing once per block.
                int _progress = (int) (done_len * 100 / filesize);
                upload_buffer.write(boundary_upload.toString().getBytes());
                upload_buffer.flush();
                upload_buffer.close();

                // Commit uploading
                String md5 = conn.getHeaderField("Content-MD5");
                if(md5 == null){
                    throw new ClouddiskException("incorrect Content-MD5");
                }
                mResponseList.add(md5);

                long _time = SystemClock.elapsedRealtime();
                // Progress is reported only when more than progressInterval() has passed since the
                // last report and the percentage has changed. last_progress starts at -1, so the
                // first block can always report. toContinue() is asked only at these points; a
                // false reply stops before the next block, and the returned list then holds only
                // the blocks sent so far. listener must not be null.
                if (_time - last_update_clock > listener.progressInterval() && _progress!=last_progress) {
                    last_progress = _progress;
                    last_update_clock = _time;
                    listener.onProgress(done_len, filesize);
                    if (!listener.toContinue())
                        break;
                }
            }
        }
        finally{
            // Close failures are only logged, so they do not replace an exception already thrown
            // from the loop.
            if(randomFile != null)
            {
                try {
                    randomFile.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // conn holds the connection of the most recent block.
            if (conn != null)
                conn.disconnect();
        }
        return mResponseList;
    }
    
    /**
     * request uploading and get the s3 handle(s3 URL)
     *
     * @param size The total size of the upload file (not sent)
     * @param ip not sent
     * @param time not sent
     * @return the upload url
     * @throws ClouddiskException 
     */
    public String reqUpload(long size, InetAddress ip, long time) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only method=post is sent. The returned key is the upload URL that uploadFilePro posts
        // blocks to.
        params.add(new BasicNameValuePair("method", "post"));
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "upload", VERSION, params, mOAuth);
        throwIfErrnoInJson(json);
        
        try {
            return json.getString("key");
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
    }
    
    /**
     * create folder
     * @throws ClouddiskException 
     */
    public reqCreateData createFolder(String folderPath) throws ClouddiskException{
        // A folder is a create with size 0, isdir 1 and no block list.
        reqCreateData result = reqCreate(folderPath, 0, 1, null);
        return result;
    }
    
    /**
     * create folder or commit metadata after the file uploading
     *
     * @param remotePath The target remote path to create file
     * @param size The total size of the target file (equaling to the sum of S3 objects size)
     * @param isdir folder|file flag, 0 for file; 1 for folder
     * @param block_list An array list of the block info of the S3 objects
     * @throws ClouddiskException 
     */
    public reqCreateData reqCreate(String remotePath, long size, int isdir, List<String>block_list) throws ClouddiskException{
        // 0 for both times means neither local_ctime nor local_mtime is sent.
        return reqCreate(remotePath, size, isdir, block_list, 0, 0);
    }
    
    /**
     * create folder or commit metadata after the file uploading
     *
     * @param remotePath the target remote path to create file
     * @param size the total size of the target file (equaling to the sum of S3 objects size)
     * @param isdir folder|file flag, 0 for file; 1 for folder
     * @param block_list An array list of the block info of the S3 objects
     * @param local_ctime the create time recorded in local client disk
     * @param local_mtime the last update time recorded in local client disk
     * @throws ClouddiskException 
     */
    public reqCreateData reqCreate(String remotePath, long size, int isdir, List<String>block_list,
            long local_ctime, long local_mtime) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("path", remotePath));
        params.add(new BasicNameValuePair("size", Long.toString(size)));
        params.add(new BasicNameValuePair("isdir", Integer.toString(isdir)));
        
        // create_time
        if(local_ctime>0)
            params.add(new BasicNameValuePair("local_ctime", Long.toString(local_ctime)));
        // last_time
        if(local_mtime>0)
            params.add(new BasicNameValuePair("local_mtime", Long.toString(local_mtime)));
        
        // block_list is null for folders. For files it is sent as a JSON array string of the block
        // MD5s, e.g. ["md5a","md5b"].
        if(block_list!=null){
            JSONArray json = new JSONArray(block_list);
            params.add(new BasicNameValuePair("block_list", json.toString()));
        }
        // always use post now
        params.add(new BasicNameValuePair("method", "post"));
        // The commit action goes in the URI query, separate from the POST body parameters.
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(new BasicNameValuePair("a", "commit"));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "create", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(json);
        
        reqCreateData result = new reqCreateData();
        try {
            result.errno = json.getInt("errno");
            result.dir_ref = json.getString("dir_ref");
            result.s3_handle = json.getString("s3_handle");  
            // The name comes back URL-encoded. URLDecoder.decode(String) uses the platform default
            // charset.
            result.name = URLDecoder.decode(json.getString("name"));
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
        return result;
    }
    
    /**
     * get the filelist under the parent folder of parentpath
     * @param parentpath
     * @throws ClouddiskException 
     */
    public ArrayList<FileData> reqList(String parentpath) throws ClouddiskException{
        // Defaults: no recursion, no deleted files, sorted by name ascending.
        ArrayList<FileData> result = reqList(parentpath, 0, 0, "name", 0);
        return result;
    }
    
    /**
     * get the filelist under serverDir directory
     * @param recursion Whether need get the file under sub directorys or not :1 yes; 0 no, default no
     * @param deleted Whether need get the deleted files or not
     * @param order The sort style of the files, default name
     * @param desc Whether get files descending or not
     * @throws ClouddiskException 
     */
    public ArrayList<FileData> reqList(String serverDir, int recursion, int deleted, String order,
            int desc) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        // A null or empty serverDir sends no dir parameter.
        if (serverDir!= null && serverDir.length()>0) {
            params.add(new BasicNameValuePair("dir", serverDir));
        }
        
        params.add(new BasicNameValuePair("recursion", Integer.toString(recursion)));
        params.add(new BasicNameValuePair("deleted", Integer.toString(deleted)));
        
        // desc is only sent together with order, so a null order drops both.
        if (order != null) {
            params.add(new BasicNameValuePair("order", order));
            params.add(new BasicNameValuePair("desc", Integer.toString(desc)));
        }
        // preset param
        params.add(new BasicNameValuePair("preset", Integer.toString(1)));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "list", VERSION, params, mOAuth);
        throwIfErrnoInJson(json);
        
        try {
            JSONArray jsonArray = json.getJSONArray("list");
            ArrayList<FileData> filelist = new ArrayList<FileData>();
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.opt(i);
                FileData f = new FileData();
                f.setPath(URLDecoder.decode(jo.getString("path")));
                f.setFilename(URLDecoder.decode(jo.getString("server_filename")));
                f.setFile_size(jo.getInt("size"));
                f.setLocal_ctime(jo.getLong("local_ctime"));
                f.setLocal_mtime(jo.getLong("local_mtime"));
                f.setIs_directory(jo.getInt("isdir")!=0);

                // only file has s3_hanle, just in case of getting empty string
                if(!f.is_directory() == true){
                    String s3 = jo.getString("s3_handle");
                    f.setS3_handle(s3);
                }

                // set share properties
                f.setShareProperty(ShareProperty.create(jo.getInt("property")));
                filelist.add(f);
            }
            return filelist;
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
    }
    
    /**
     * delete single file or folder
     * @param serverPath
     * @throws ClouddiskException 
     */
    public void reqDelete(String serverPath) throws ClouddiskException{
        List<String> paths = new ArrayList<String>();
        paths.add(serverPath);
        reqDelete(paths);
    }
    
    /**
     * delete files or folders
     * @param paths
     * @throws ClouddiskException 
     */
    public void reqDelete(List<String> paths) throws ClouddiskException{        
        // All paths go as one JSON array string in the filelist body field, so one request deletes
        // them all. The operation is named in the URI as opera.
        JSONArray pathJson = new JSONArray(paths);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filelist", pathJson.toString()));
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(new BasicNameValuePair("opera", "delete"));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "filemanager", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(json);
    }

    /**
     * rename a file or forlder
     * @param serverPath
     * @param newname
     * @throws ClouddiskException 
     */
    public void reqRename(String serverPath, String newname) throws ClouddiskException{
        reqRenameData data =  new reqRenameData();
        data.Path = serverPath;
        data.newname = newname;
        List<reqRenameData> paths = new ArrayList<reqRenameData>();
        paths.add(data);
        reqRename(paths);
    }
    
    /**
     * rename files or folders
     * @param paths
     * @throws ClouddiskException 
     */
    public void reqRename(List<reqRenameData> paths) throws ClouddiskException{                
        // Each entry becomes {"path":...,"newname":...}, and all renames go in one request.
        List<JSONObject> file_list = new ArrayList<JSONObject>();
        for(int i = 0;i<paths.size();i++){
        	HashMap<String, String> file_info = new HashMap<String,String>();
        	file_info.put("path", paths.get(i).Path);
        	file_info.put("newname", paths.get(i).newname);
        	JSONObject json_file = new JSONObject(file_info);
        	file_list.add(json_file);
        }
        JSONArray objects = new JSONArray(file_list);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filelist", objects.toString()));
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(new BasicNameValuePair("opera", "rename"));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "filemanager", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(json);
    }
    
    /**
     * move a file or forlder
     * @param serverPath
     * @param destDir
     * @param newname
     * @throws ClouddiskException 
     */
    public void reqMove(String serverPath, String destDir, String newname) throws ClouddiskException{
        List<reqOpearateData> paths = new ArrayList<reqOpearateData>();
        reqOpearateData data =  new reqOpearateData();
        data.Path = serverPath;
        data.destDir = destDir;
        data.newname = newname;
        paths.add(data);
        reqMove(paths);
    }
    
    /**
     * move files or folders
     * @param paths
     * @throws ClouddiskException 
     */
    public void reqMove(List<reqOpearateData> paths) throws ClouddiskException{
        List<JSONObject> file_list = new ArrayList<JSONObject>();
        for(int i = 0;i<paths.size();i++){
        	HashMap<String, String> file_info = new HashMap<String,String>();
        	file_info.put("path", paths.get(i).Path);
        	file_info.put("dest", paths.get(i).destDir);
        	file_info.put("newname", paths.get(i).newname);
        	JSONObject json_file = new JSONObject(file_info);
        	file_list.add(json_file);
        }
        JSONArray objects = new JSONArray(file_list);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filelist", objects.toString()));
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(new BasicNameValuePair("opera", "move"));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "filemanager", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(json);
    }
    
    /**
     * copy a file or forlder
     * @param path
     * @param destDir
     * @param newname
     * @throws ClouddiskException 
     */
    public void reqCopy(String path, String destDir, String newname) throws ClouddiskException{
        List<reqOpearateData> paths = new ArrayList<reqOpearateData>();
        reqOpearateData data =  new reqOpearateData();
        data.Path = path;
        data.destDir = destDir;
        data.newname = newname;
        paths.add(data);
        reqCopy(paths);
    }
    
    /**
     * copy files or folders
     * @param paths
     * @throws ClouddiskException 
     */
    public void reqCopy(List<reqOpearateData> paths) throws ClouddiskException{
        List<JSONObject> file_list = new ArrayList<JSONObject>();
        for(int i = 0;i<paths.size();i++){
        	HashMap<String, String> file_info = new HashMap<String,String>();
        	file_info.put("path", paths.get(i).Path);
        	file_info.put("dest", paths.get(i).destDir);
        	// newname is left out of the entry when null, whereas reqMove and reqRename always put
        	// the key.
        	if(paths.get(i).newname != null){
        		file_info.put("newname", paths.get(i).newname);
        	}
        	JSONObject json_file = new JSONObject(file_info);
        	file_list.add(json_file);
        }
        JSONArray objects = new JSONArray(file_list);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filelist", objects.toString()));
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(new BasicNameValuePair("opera", "copy"));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "filemanager", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(json);
    }

    /**
     * search files by key under dir
     * @param dir
     * @param key
     * @param recursion
     * @throws ClouddiskException 
     */
    public ArrayList<FileData> reqSearch(String dir, String key, int recursion) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("dir", dir));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("recursion", Integer.toString(recursion)));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "search", VERSION, params, mOAuth);
        throwIfErrnoInJson(json);
        
        try {
            JSONArray jsonArray = json.getJSONArray("list");
            ArrayList<FileData> filelist = new ArrayList<FileData>();
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.opt(i);
                FileData f = new FileData();
                f.setPath(URLDecoder.decode(jo.getString("path")));
                // server_filename is URL-decoded, like path.
                f.setFilename(URLDecoder.decode(jo.getString("server_filename")));
                f.setFile_size(jo.getInt("size"));
                f.setLocal_ctime(jo.getLong("local_ctime"));
                f.setLocal_mtime(jo.getLong("local_mtime"));
                f.setIs_directory(jo.getInt("isdir")!=0);

                // only file has s3_hanle
                if(!f.is_directory() == true)
                    f.setS3_handle(jo.getString("s3_handle"));
                filelist.add(f);
            }
            return filelist;
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
    }

    /**
     * get the list of public files
     * @throws ClouddiskException 
     */
    public ArrayList<FileData> reqPublicList() throws ClouddiskException{
        return reqPublicList(new BasicNameValuePair("sharetype","public"));
    }

    /**
    * get the list of shared files
    * @throws ClouddiskException 
    */
    public ArrayList<FileData> reqShareList() throws ClouddiskException{
        return reqPublicList(new BasicNameValuePair("sharetype","share"));
    }

    /**
     * Shared by the public and share listings; the sharetype pair is the only difference. Every
     * entry, folders included, must carry s3_handle and dir_ref, or the call fails as invalid
     * JSON.
     */
    private ArrayList<FileData> reqPublicList(NameValuePair method) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(method);
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "share/list", VERSION, params, mOAuth);
        throwIfErrnoInJson(json);
        
        try {
            JSONArray jsonArray = json.getJSONArray("list");
            ArrayList<FileData> filelist = new ArrayList<FileData>();
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.opt(i);
                filelist.add(createFromJson(jo));
            }
            return filelist;
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
    }

    private static FileData createFromJson(JSONObject jo) throws JSONException {
        FileData f = new FileData();
        f.setPath(URLDecoder.decode(jo.getString("path")));
        f.setFilename(URLDecoder.decode(jo.getString("server_filename")));
        f.setFile_size(jo.getInt("size"));
        f.setS3_handle(jo.getString("s3_handle"));
        f.setLocal_ctime(jo.getLong("local_ctime"));
        f.setLocal_mtime(jo.getLong("local_mtime"));
        f.setIs_directory(jo.getInt("isdir")!=0);
        f.setDir_ref(jo.getString("dir_ref"));
        return f;
    }

    /**
     * set files or folders to public
     * @param filepath
     * @param isDir
     * @return
     * @throws ClouddiskException
     * @throws JSONException
     */
    public String reqPrisetPublic(String filepath, int isDir) throws ClouddiskException, JSONException{
         List<reqStringIntPair> paths = new ArrayList<reqStringIntPair>();
         reqStringIntPair data = new reqStringIntPair();
         data.str = filepath;
         data.inter=isDir;
         paths.add(data);
         return reqPrisetPublic(paths);
    }
    
    /**
     * set files or folders to public
     * @param paths
     * @return
     * @throws ClouddiskException
     */
    public String reqPrisetPublic(List<reqStringIntPair> paths) throws ClouddiskException{
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The flag object is sent as a JSON string in the body, while the public/share choice goes
        // in the URI as pri.
        params.add(new BasicNameValuePair("filelist", getJsonAsobject(paths).toString()));
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(new BasicNameValuePair("pri", "public"));
        
        JSONObject jsonobj = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "share/priset", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(jsonobj);
        
        try {
            return jsonobj.getString("public_handle");
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(jsonobj);
        }
    }
    
    /**
     * set files or folders to share
     * @param paths
     * @param targetlist
     * @param code The share pass code
     * @throws ClouddiskException
     */
    public void reqPrisetShare(List<reqStringIntPair> paths,List<reqStringIntPair> targetlist , String code) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filelist", getJsonAsobject(paths).toString()));
        params.add(new BasicNameValuePair("targetlist", getJsonAsobject(targetlist).toString()));
        params.add(new BasicNameValuePair("code",code));
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(new BasicNameValuePair("pri", "share"));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "share/priset", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(json);
    }
    /**
     * get data as JSONObject
     * @param files
     * @return
     */
    private JSONObject getJsonAsobject(List<reqStringIntPair> files){
    	// Paths become keys of one JSON object mapped to their 1/0 folder flag, e.g.
    	// {"/a.txt":0,"/pics":1}. A path listed twice keeps only its last flag, and key order in
    	// the sent object need not follow the list order.
    	HashMap<String,Integer> paramMap =new HashMap<String,Integer>();
    	for(int i=0;i<files.size();i++){
    		paramMap.put(files.get(i).str, files.get(i).inter);
    	}
    	JSONObject json =new JSONObject(paramMap);
    	return json;
    }
    /**
     * cancel sharing of a file
     * @param filepath
     * @param isDir folder or file flag, value 1/0
     * @throws ClouddiskException
     */
    public void reqPriCancelShare(String filepath, int isDir) throws ClouddiskException{
        List<reqStringIntPair> paths = new ArrayList<reqStringIntPair>();
        reqStringIntPair data = new reqStringIntPair();
        data.str = filepath;
        data.inter=isDir;
        paths.add(data);
        reqPriCancelShare(paths);
    }
    
    /**
     * cancel sharing of files
     * @param paths
     * @throws ClouddiskException
     */
    public void reqPriCancelShare(List<reqStringIntPair> paths) throws ClouddiskException{
        reqPriCancel(paths, new BasicNameValuePair("prepri", "share"));
    }
    
    /**
     * cancel public state of a file
     * @param filepath
     * @param isDir folder or file flag, value 1/0
     * @throws ClouddiskException
     */
    public void reqPriCancelPublic(String filepath ,int isDir) throws ClouddiskException{
    	List<reqStringIntPair> paths = new ArrayList<reqStringIntPair>();
        reqStringIntPair data = new reqStringIntPair();
        data.str = filepath;
        data.inter=isDir;
        paths.add(data);
        reqPriCancelPublic(paths);
    }
    
    /**
     * cancel public state of files
     * @param paths
     * @throws ClouddiskException
     */
    public void reqPriCancelPublic(List<reqStringIntPair> paths) throws ClouddiskException{
        reqPriCancel(paths, new BasicNameValuePair("prepri", "public"));
    }
    
    /**
     * Both cancel variants go through here; prepri in the URI names the state being removed.
     */
    private void reqPriCancel(List<reqStringIntPair> paths, NameValuePair method) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filelist", getJsonAsobject(paths).toString()));
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(method);
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "share/pricancel", VERSION, params, uriParams, mOAuth);
        throwIfErrnoInJson(json);
    }
    
    /**
     * get public http download url
     * @throws ClouddiskException 
     */
    public String reqGeturlPublic() throws ClouddiskException{
        return reqGeturl(new BasicNameValuePair("type","public"));
    }

    /**
     * get share http download url
     * @throws ClouddiskException 
     */
    private String reqGeturlShare() throws ClouddiskException{
        return reqGeturl(new BasicNameValuePair("type","share"));
    }
    
    private String reqGeturl(NameValuePair method) throws ClouddiskException{        
        List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
        uriParams.add(method);
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "share/geturl", VERSION, null, uriParams, mOAuth);
        throwIfErrnoInJson(json);
        
        try {
            return json.getString("url");
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
    }
    
    /**
     * judge whether the object can be share or not
     * @param filepath
     * @throws ClouddiskException 
     */
    public ShareProperty reqJudgeshare(String filepath) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filename",filepath));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.POST,
                getServerName(), "share/judgeshare", VERSION, params, null, mOAuth);
        throwIfErrnoInJson(json);
        
        try {
            return ShareProperty.create(json.getInt("property"));
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
    }
    
    /**
     * check share file state
     * @param filePath
     * @throws ClouddiskException 
     */
    public void reqFileuserlist(String filePath, List<String> outList, List<String> outSublist) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("path",filePath));
        
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "share/fileuserlist", VERSION, params, mOAuth);
        throwIfErrnoInJson(json);
        
        try {
             // Entries are appended to the caller's lists, which are not cleared first, and each
             // element is stored via toString(). If "sublist" is missing, outList has already been
             // filled when the invalid-JSON exception is thrown.
             JSONArray jsonArray = json.getJSONArray("list");
             for(int i = 0;i<jsonArray.length();i++){
                 Object c = jsonArray.opt(i);
                 outList.add(c.toString());
              }
              JSONArray jsonshareArray = json.getJSONArray("sublist");
              for(int i = 0;i<jsonshareArray.length();i++){
                  Object c = jsonshareArray.opt(i);
                  outSublist.add(c.toString());
              }
        } catch (JSONException e) {
            throw new ClouddiskInvalidJsonException(json);
        }
    }

    /**
     * A reply without errno is treated as errno 0, meaning success. -6 maps to
     * ClouddiskUnauthroizedException, and any other non-zero value becomes
     * ClouddiskAPIErrorException carrying the reply. Every request method calls this before
     * reading fields, so the parsing after it only sees errno 0.
     */
    private void throwIfErrnoInJson(JSONObject obj) throws ClouddiskAPIErrorException, ClouddiskUnauthroizedException {
        int errno = 0;
        try {
            errno = obj.getInt("errno");
        } catch (JSONException ignored) {
        }
        
        if (errno == -6)
            throw new ClouddiskUnauthroizedException();
        else if (errno != 0)
            throw new ClouddiskAPIErrorException(errno, obj);
    }

    /**
     * download a file from server
     * @param serverPath
     * @param localStoragePath
     * @param startPos
     * @param listener
     * @throws ClouddiskException 
     */
    public InternetFileInfo downloadFile(String serverPath, String localStoragePath,
            long startPos, StatusListner listener) throws ClouddiskException {
        
        RandomAccessFile outputStream = null;
        // acceptRanges is set when resuming from a nonzero startPos, so a Range header asks for
        // the rest of the resource. A 206 reply is written from startPos; a 200 carries the whole
        // resource and is written from byte 0.
        boolean acceptRanges = startPos > 0;
        long contentLength = 0;
        String remoteUrl = serverPath;
        HttpHead httpHead = new HttpHead(remoteUrl);
        InternetFileInfo fileInfo = null;
        
        HttpGet httpGet = new HttpGet(serverPath);
        try {
            if (acceptRanges) {
                httpGet.addHeader("Range", "bytes=" + startPos + "-");
            }
            HttpResponse response = HttpUtility.execute(mOAuth, httpGet);
            fileInfo = new InternetFileInfo(response);

              int statusCode = response.getStatusLine().getStatusCode();
              // Any other status writes nothing and only returns the header info.
              if (statusCode == 206 || statusCode == 200){
                  if (statusCode == 200)
                      startPos = 0;
                  Header[] headers = response.getHeaders("Content-Length");
                  // contentLength is startPos plus the reported body length. Without a
                  // Content-Length header it stays 0 and the body is written through the file.
                  if (headers.length > 0)
                      contentLength = startPos + Long.valueOf(headers[0].getValue());
                  InputStream inputStream = response.getEntity().getContent();
                  
                  outputStream = new RandomAccessFile(localStoragePath, "rw");
                  outputStream.seek(startPos);
                  FileChannel outputChannel = outputStream.getChannel();
                  // When the length is known, the file is mapped from startPos for the remaining
                  // contentLength - startPos bytes, and the body is written into that mapping.
                  // Mapping READ_WRITE past the current end grows the file to cover the region.
                  MappedByteBuffer outputBuffer = headers.length > 0 ? outputChannel.map(FileChannel.MapMode.READ_WRITE,
                          startPos, contentLength - startPos) : null;
                //create/open the outputstream by local storage path, and stardPos is the position of download beginning
                
                  byte[] buff = new byte[DOWNLOAD_BYTES_SIZE];
                  int len = 0;
                  long _time;
                  long last_notify_clock=0;
                  // downloadedLen counts from startPos. Progress and the completeness check
                  // therefore compare startPos plus bytes received against contentLength.
                  long downloadedLen = startPos;
                  int setpos = 0;
                  
                  while((len = inputStream.read(buff, 0, buff.length)) > 0){
                      // setpos is the offset within buff and stays 0; the mapping advances its own
                      // position.
                      if (outputBuffer != null)
                          outputBuffer.put(buff, setpos, len);
                      else
                          outputStream.write(buff, setpos, len);
                      downloadedLen += len;
                      
                      _time = SystemClock.elapsedRealtime();
                      // Unlike the upload, progress here depends only on elapsed time, and
                      // toContinue() is asked after every read.
                      if(_time-last_notify_clock > listener.progressInterval()){
                          last_notify_clock = _time;
                          listener.onProgress(downloadedLen, contentLength);
                      }
                      if (!listener.toContinue()){
                          break;
                      }
                  }
                  // The mapping and the file descriptor are flushed before completeness is judged,
                  // so bytes already received stay on disk when the partial-file exception is
                  // thrown. Example: startPos 0, contentLength 1,000,000, reading stops at 600,000
                  // gives ClouddiskPartialFileException(600000, 1000000).
                  if (outputBuffer != null)
                      outputBuffer.force();
                  outputStream.getFD().sync();
                  if (downloadedLen < contentLength)
                      throw new ClouddiskPartialFileException(downloadedLen, contentLength);
                  listener.onProgress(downloadedLen, contentLength);
                }
        } catch (IOException e){
            // An IOException whose message starts with "No space" is reported as local storage
            // full. Every other one is wrapped in ClouddiskIOException.
            String msg = e.getMessage();
            if (msg != null && msg.startsWith("No space"))
                throw new ClouddiskLocalStorageFullException();
            else
                throw new ClouddiskIOException(e);
        }
        finally {
            // abort() releases the connection without reading any remaining body.
            httpGet.abort();
            if (outputStream!=null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    // ignored
                }
            }
        }
        
        return fileInfo;
    }

    /**
     * Sends one HEAD for Content-Length, then a HEAD with a Range over the whole length, where a
     * 206 reply means ranges are honoured. Every exception, including the startPos check, is
     * caught inside, so the method never throws, and its results stay in locals.
     */
    private void classicalCheck(String serverPath, int startPos) {
        String remoteUrl = serverPath;
        
        boolean acceptRanges = false;
        long contentLength = 0;
        HttpHead httpHead = new HttpHead(remoteUrl);
        try {
            HttpResponse response = HttpUtility.execute(mOAuth, httpHead);
            if (response.getStatusLine().getStatusCode() != 200) {
                ClouddiskException e = new ClouddiskException("资源不存在!");
            }
            // retrieve content length from response header
            Header[] headers = response.getHeaders("Content-Length");
            if (headers.length > 0)
                contentLength = Long.valueOf(headers[0].getValue());
            httpHead.abort();
            
            if (startPos > contentLength) {
                throw new ClouddiskException("startPos > contentLength, invalid content position");
            }
            
            // check if the server really supports range
            httpHead = new HttpHead(remoteUrl);
            try {
                httpHead.addHeader("Range", "bytes=0-" + (contentLength - 1));
                acceptRanges = (HttpUtility.execute(mOAuth, httpHead).getStatusLine().getStatusCode() == 206);
                httpHead.abort();
            } catch (Exception e) {
                // ignored
            }
        } catch (Exception e) {
            // ignored
        }
    }
    
    /**
     * get the operation records of the given type since the given time
     * @param type
     * @param time
     * @throws ClouddiskException 
     */
    public JSONObject reqOperarecord(OperaType type, long time) throws ClouddiskException{
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", type.toString()));
        params.add(new BasicNameValuePair("time", Long.toString(time)));
        JSONObject json = HttpUtility.uriRequest(HttpUtility.RequestMethod.GET,
                getServerName(), "operarecord", VERSION, params, mOAuth);
        throwIfErrnoInJson(json);
        // Once errno is 0, the full reply is returned unparsed.
        return json;
    }

    /**
     * Operarecord sync type
     */
    public enum OperaType {
        /**
         * toString() yields these lowercase strings, and reqOperarecord sends them as the type
         * parameter.
         */
        SHARE("share"), PUBLIC("public"), DELETE("delete"), UPLOAD("upload"), ALL("all");
        
        private String name;
        
        private OperaType(String name) {
            this.name = name;
        }
        
        private OperaType() {
            this.name = "all";
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    public static final class InternetFileInfo {
        
        private String mimeType = null;
        
        private long length = -1;
        
        private String charset = null;
        
        /**
         * length is the entity's reported length, which is negative when the server sent none.
         * Example: "text/html; charset=UTF-8" gives mimeType "text/html" and charset "UTF-8". Only
         * the segment after the first ';' is checked for a charset, so a Content-Type without one
         * leaves charset null.
         */
        public InternetFileInfo(HttpResponse response) {
            length = response.getEntity().getContentLength();
            
            Header contentType = response.getFirstHeader("Content-Type");
            if (contentType != null) {
                String contentVal = contentType.getValue();
                if (contentVal != null) {
                    String[] splits = contentVal.split(";");
                    if (splits.length > 0)
                        mimeType = splits[0].trim();
                    
                    if (splits.length > 1) {
                        splits = splits[1].split("=");
                        if (splits.length > 1)
                            charset = splits[1].trim();
                    }
                }
            }
        }
        
        public final String getMimeType() {
            return mimeType;
        }
        
        public final long getContentLength() {
            return length;
        }
        
        public final String getCharset() {
            return charset;
        }
        
    }

}
