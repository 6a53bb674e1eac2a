/*
 * Wraps one app's key, secret and web connection, together with its OAuth state, and exposes the
 * server's operations as methods. Login happens in one of two ways. The two-step flow calls
 * performAuth, which gets a request token and an authorize URL, and then completeAuth, which
 * exchanges that token for an access pair. Alternatively, oauthToken installs a stored access pair
 * directly. Each file method builds an operation from APIOperations, sets its arguments with
 * chained setters and calls operate with the shared connection, key, secret and access pair. close
 * clears all of this state, and the connection is closed exactly when conn is null.
 */
package com.garrivex.sdk;

import com.garrivex.sdk.auth.Authorization;
import com.garrivex.sdk.auth.CompleteAuth;
import com.garrivex.sdk.auth.OAuthOperations;
import com.garrivex.sdk.auth.Unlink;
import com.garrivex.sdk.exception.ApiAuthException;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.file.APIOperations;
import com.garrivex.sdk.file.AccountInfo;
import com.garrivex.sdk.file.Copy;
import com.garrivex.sdk.file.CreateFolder;
import com.garrivex.sdk.file.DelShareableLink;
import com.garrivex.sdk.file.Delete;
import com.garrivex.sdk.file.Download;
import com.garrivex.sdk.file.GetShareableLink;
import com.garrivex.sdk.file.ListFile;
import com.garrivex.sdk.file.Move;
import com.garrivex.sdk.file.Rename;
import com.garrivex.sdk.file.Restore;
import com.garrivex.sdk.file.Search;
import com.garrivex.sdk.file.Upload;
import com.garrivex.sdk.file.Versions;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;

import java.io.InputStream;
import java.util.List;

/**
 * This class represents a connection between application and GarriVex server.
 * 
 * It offers methods of authentication and all available operations of GarriVex.
 * It should be got through {@link MCManager#createConnection(String, String)}
 * 
 * @apiviz.landmark
 *
 */
public class MCConnection {

	/**
	 * Access pair that signs every file operation and unlink; it is null until oauthToken or
	 * completeAuth sets it, and close sets it back to null.
	 */
	private TokenPair tokenPair;

	/**
	 * Request pair from performAuth, which completeAuth sends to the server; it starts as an empty
	 * pair, so the null check in completeAuth fails only if performAuth stored a null result.
	 */
	private TokenPair requestTokenPair = new TokenPair();

	/**
	 * True from the start of performAuth until completeAuth runs; while it is set, isAuthenticated
	 * returns false.
	 */
	private boolean processingAuth = false;

	private WebConnection conn;

	private String appKey;

	private String appSecret;

	public MCConnection(String appKey,String appSecret,WebConnection conn){
		this.conn = conn;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	/**
	 * Log into GarriVex with the stored Oauth access token
	 * 
	 * @param token
	 * @param secret
	 * @return MCConnection, the pointer to this connection
	 */
	public MCConnection oauthToken(String token,String secret){
		// An existing pair is updated in place rather than replaced, and it is marked as an access
		// pair.
		if(tokenPair == null){
			tokenPair = new TokenPair();
		}
		tokenPair.setToken(token)
		.setSecret(secret)
		.setAccessToken(true);
		return this;
	}

	/**
	 * Is the connection authenticating with GarriVex server
	 * @return
	 */
	public boolean isProcessingAuth(){
		return processingAuth;

	}

	/**
	 * Get the connection status
	 * @return
	 */
	public boolean isAuthenticated(){
		// Example: on an open connection after oauthToken this is true; after a later performAuth
		// it is false until completeAuth clears the flag.
		return !isClosed() && tokenPair != null && !processingAuth;

	}

	/**
	 * 
	 * @param callBack
	 * @return the URI for ease the user to login
	 * @throws ApiException
	 */
	public MCResponse<String> performAuth(String callBack) throws ApiException{
		// The flag is set before the request, so it stays true even if the request fails or
		// throws, which still lets completeAuth pass its check.
		processingAuth = true;

		Authorization auth = OAuthOperations.getAuthorization()
		.setCallBack(callBack);
		// No token pair is passed, so in sign the key is the app secret followed by "&" alone.
		MCResponse<TokenPair> r = auth.operate(conn, appKey, appSecret, null);
		MCResponse<String> response = new MCResponse<String>();

		// Copies the outcome fields so the caller sees the same status with a String result in
		// place of the token pair.
		response.setCode(r.getCode())
		.setStatus(r.getStatus())
		.setErrorCode(r.getErrorCode())
		.setErrorDetail(r.getErrorDetail());

		// Only a case-insensitive SUCCESS stores the new request pair and builds the authorize
		// URL; otherwise the result stays null and the previous request pair is kept.
		if(r.getStatus().equalsIgnoreCase("SUCCESS")){
			requestTokenPair = r.getResult();
			response.setResult(UrlBuilder.getAuthorize(requestTokenPair.getToken(), callBack));
		}

		return response;
	}

	/**
	 * Throws ApiAuthException unless performAuth has run since the last completeAuth or close; the
	 * flag is cleared before the request, so a failed exchange needs performAuth again.
	 */
	public MCResponse<TokenPair> completeAuth(String verifier,String token,String compName) throws ApiException{
		if(processingAuth == false || requestTokenPair == null)
			throw new ApiAuthException("Please get Request Token first");
		MCResponse<TokenPair> response = new MCResponse<TokenPair>();
		processingAuth = false;

		// A non-empty token replaces the stored request token; null or "" keeps the one from
		// performAuth.
		if(token != null && !token.equals(""))
			requestTokenPair.setToken(token);

		CompleteAuth auth = OAuthOperations.getCompleteAuth()
		.setVerifier(verifier);

		if(compName != null)
			auth.setCompName(compName);

		// The access pair is replaced by whatever result the response holds, whatever its status.
		response = auth.operate(conn, appKey, appSecret, requestTokenPair);
		tokenPair = response.getResult();
		return response;
	}

	public MCResponse<Void> unlink() throws ApiException{
		Unlink unlink = OAuthOperations.getUnlink();
		// Unlinking sends the current access pair but leaves the local token state unchanged.
		return unlink.operate(conn, appKey, appSecret, tokenPair);
	}

	public void close(){
		appKey = null;
		appSecret = null;
		tokenPair = null;
		// The pair is reset to a fresh empty one instead of null, so completeAuth is blocked only
		// by the cleared flag.
		requestTokenPair = new TokenPair();
		// The null check makes repeated close calls harmless; afterwards isClosed is true and
		// isAuthenticated is false.
		if(conn != null){
			conn.close();
			conn = null;
		}
		processingAuth = false;
	}

	public boolean isClosed(){
		return conn == null;
	}

	public MCResponse<UserInfo> userInfo() throws ApiException{
		AccountInfo account = APIOperations.getUserInfo();
		return account.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<FileSystemMetaData> copy(String root,String fromPath,String toPath) throws ApiException{
		Copy copy = APIOperations.getCopy()
		.setRoot(root)
		.setFromPath(fromPath)
		.setToPath(toPath);
		return copy.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<FileSystemMetaData> createFolder(String root,String path) throws ApiException{
		CreateFolder createFolder = APIOperations.getCreateFolder()
		.setRoot(root)
		.setPath(path);
		return createFolder.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<FileSystemMetaData> delete(String root,String path) throws ApiException{
		Delete delete = APIOperations.getDelete()
		.setRoot(root)
		.setPath(path);
		return delete.operate(conn, appKey, appSecret, tokenPair);
	}

	/**
	 * 
	 * @param root
	 * @param path
	 * @param version filesystem of the wanted version
	 * @return
	 * @throws ApiException
	 */
	public InputStream download(String root,String path,Integer version) throws ApiException{
		Download download = APIOperations.getDownload()
		.setRoot(root)
		.setPath(path);
		// The version is set even when null, which is how the two-argument overload passes "no
		// version".
		download.setVersion(version);
		MCResponse<InputStream> r = download.operate(conn, appKey, appSecret, tokenPair);
		// Only the stream is returned, so the status and error fields of the response are not
		// visible to the caller.
		return r.getResult();
	}

	public InputStream download(String root,String path) throws ApiException{
		return download(root, path, null);
	}

	public MCResponse<Void> delShareableLink(String root,String path) throws ApiException{
		DelShareableLink delShareableLink = APIOperations.getDelSharableLink()
		.setRoot(root)
		.setPath(path);
		return delShareableLink.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<String> getShareableLink(String root,String path) throws ApiException{
		GetShareableLink getShareableLink = APIOperations.getSharableLink()
		.setRoot(root)
		.setPath(path);
		return getShareableLink.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<FileSystemMetaData> listFile(String root,String path,Integer fileLimit,Boolean isList,Boolean includeDeleted,Integer version) throws ApiException{
		ListFile listFile = APIOperations.getListFile()
		.setRoot(root)
		.setPath(path);
		// Each null option is skipped, leaving the value the operation already holds.
		if(fileLimit != null)
			listFile.setFileLimit(fileLimit);
		if(isList != null)
			listFile.setListFlag(isList);
		if(includeDeleted != null)
			listFile.setIncludeDeleted(includeDeleted);
		if(version != null)
			listFile.setVersion(version);
		return listFile.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<FileSystemMetaData> listFile(String root,String path) throws ApiException{
		return listFile(root, path, null, null, null, null);
	}

	public MCResponse<FileSystemMetaData> move(String root, String fromPath,String toPath) throws ApiException{
		Move move = APIOperations.getMove()
		.setRoot(root)
		.setFromPath(fromPath)
		.setToPath(toPath);
		return move.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<FileSystemMetaData> rename(String root,String path,String newName) throws ApiException{
		Rename rename = APIOperations.getRename()
		.setRoot(root)
		.setPath(path)
		.setNewName(newName);
		return rename.operate(conn, appKey, appSecret, tokenPair);
	}

	/**
	 * Here the version is a primitive int, so unlike download a version must always be given.
	 */
	public MCResponse<FileSystemMetaData> restore(String root,String path,int version) throws ApiException{
		Restore restore = APIOperations.getRestore()
		.setRoot(root)
		.setPath(path)
		.setVersion(version);
		return restore.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<List<FileSystemMetaData>> search(String root,String path,String query,Integer fileLimit,Boolean includeDeleted) throws ApiException{
		Search search = APIOperations.getSearch()
		.setRoot(root)
		.setPath(path)
		.setQuery(query);
		// As with listFile, a null limit or flag is not applied.
		if(fileLimit != null)
			search.setFileLimit(fileLimit);

		if(includeDeleted != null)
			search.setIncludeDeleted(includeDeleted);
		return search.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<List<FileSystemMetaData>> search(String root,String path,String query) throws ApiException{
		return search(root, path, query, null, null);
	}

	/**
	 * Uploads the stream; overwrite defaults to true when null.
	 */
	public MCResponse<FileSystemMetaData> upload(String root,String path,InputStream is,Boolean overwrite) throws ApiException{
		Upload upload = APIOperations.getUpload()
		.setRoot(root)
		.setPath(path)
		.setInputStream(is);
		// Unlike the other optional arguments, overwrite is always set explicitly, so a null value
		// never leaves the operation's own value in place.
		if(overwrite != null)
			upload.setOverwrite(overwrite);
		else
			upload.setOverwrite(true);
		return upload.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<List<FileSystemMetaData>> versions(String root,String path,Integer versionLimit) throws ApiException{
		Versions versions = APIOperations.getVersions()
		.setRoot(root)
		.setPath(path);
		// A null limit is skipped, and the two-argument overload relies on that.
		if(versionLimit != null)
			versions.setVersionLimit(versionLimit);
		return versions.operate(conn, appKey, appSecret, tokenPair);
	}

	public MCResponse<List<FileSystemMetaData>> versions(String root,String path) throws ApiException{
		return versions(root, path, null);
	}
}
