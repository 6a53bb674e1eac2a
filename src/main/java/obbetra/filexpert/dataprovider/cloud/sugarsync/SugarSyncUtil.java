package obbetra.filexpert.dataprovider.cloud.sugarsync;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.valvolio.java.task.FeAsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.AccessToken;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.RefreshToken;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers.ContentsCollectionXmlHandler;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers.SugarSyncXmlCollectionHandlerBase;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers.UserInfoXmlHandler;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AccessKeyMgr;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

/**
 * Static helpers for SugarSync login and REST calls. Every request helper except copyFile reads
 * the shared static token, so updateAccessToken must have succeeded first, or token.accessToken
 * throws NullPointerException.
 */
public class SugarSyncUtil {

	private static final String APP_ID = "YOUR_SUGARSYNC_APP_ID";
	private static final String APP_ACCESS_KEY = AccessKeyMgr.getSugarSyncKeyFromC();
	private static final String APP_PRIVATE_KEY = AccessKeyMgr.getSugarSyncSecretFromC();
	
	public static final String SUGAR_SYNC_BASE_URL = "https://api.sugarsync.com/";
	
	public static final String WORKSPACE = "/workspaces";
	public static final String CONTENTS = "/contents";
	public static final String LIST = "folder";
	public static final String AUTH = "authorization";
	/**
	 * Replaced on every updateAccessToken call, and shared by all requests in the process.
	 */
	public static AccessToken token;
	private static LegacyPageData pageData;
	public static String uuid;
	
	private static final String CREATE_EMPTY_FILE_XML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<file><displayName>%s</displayName><mediaType>%s</mediaType></file>";
	private static final String CREATE_FOLDER_XML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<folder><displayName>%s</displayName></folder>";
	private static final String MOVE_FOLDER_TO_TRASH_XML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<folder><parent>%s</parent></folder>";
	private static final String MOVE_FILE_TO_TRASH_XML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<file><parent>%s</parent></file>";
	private static final String CHANGE_NAME_XML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<%s><displayName>%s</displayName></%s>";

	private static final String COPY_FILE_XML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
			+ "<fileCopy source=\"%s\"><displayName>%s</displayName></fileCopy>";
	
	/**
	 * in this method it will first check it login record. if login success
	 * before, it will auto login using the refresh token. else if will show a
	 * login dialog for user to input account info for login
	 * 
	 * @param p
	 *            pagedata which will deal with this login event
	 * @param mActivity
	 *            activity
	 * @param curUuid
	 *            uuid of the server entry
	 */
	public static void startLoginProcessIfNeeded(LegacyPageData p, FileLister mActivity, String curUuid) {
		// Kept in statics because the password login callback later navigates this pageData, and
		// the refresh-token path reads uuid.
		pageData = p;
		uuid = curUuid;
		FileExpertSettings settings = FeApp.getSettings();
		String refToken = settings.getSygarSyncRefreshToken(uuid);
		//first check if there is a refresh token in settings.
		if (refToken != null) {
			login(refToken, mActivity);
		} else {
			// no refresh token in settings, show a dialog to user to input
			// account info
			showSugarEditDialog(mActivity);
		}

	}

	/**
	 * show a dialog for user to input account info including email,password,
	 * etc, for login sugarSync account.
	 * 
	 * @param mActivity
	 *            activity
	 */
	private static void showSugarEditDialog(final FileLister mActivity) {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View textEntryView = factory.inflate(
				R.layout.login_sugarandvdisk, null);
		final EditText editOne = (EditText) textEntryView
				.findViewById(R.id.loginAccount);
		final EditText editTwo = (EditText) textEntryView
				.findViewById(R.id.loginPassword);
		// 129 is the Android input type for text with the password variation, so the typed
		// characters are masked.
		editTwo.setInputType(129);
		new AlertDialog.Builder(mActivity).setTitle(R.string.sugarsync)
				.setView(textEntryView)
				.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Empty fields are passed on unchanged; the server decides whether they
						// are valid.
						final String newStrEmailName = editOne.getText().toString();
						final String newStrEmailPassword = editTwo.getText()
								.toString();
						login(newStrEmailName, newStrEmailPassword, mActivity);

					}
				}).setNegativeButton(R.string.register, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://www.sugarsync.com/signup?startsub=5"));
					    mActivity.startActivity(intent);
					}
				}).show();
	}

	/**
	 * logs in with a stored refresh token. on success a new SugarSync tab is
	 * opened at the root path.
	 * 
	 * @param refreshToken
	 *            refresh token stored in settings
	 * @param mActivity
	 *            activity
	 */
	private static void login(final String refreshToken, final FileLister mActivity) {
		new FeAsyncTask<Void, Void, Boolean>(mActivity) {
			protected Boolean doInBackground(Void... params) {
				return updateAccessToken(refreshToken);
			}
			// Only a true result opens the tab. A failed refresh-token login shows nothing and
			// opens no tab.
			protected void onPostExecute(final Boolean result) {
				super.onPostExecute(result);
				if (result.equals(true)) {
					StatisticsHelper.recordMenuClick(41);
					Intent intent = new Intent();
					FileLister.TabType addNewTabType = FileLister.TabType.FILE;
					// Mode 26 and path "/" are the same values the password login passes to
					// gotoDirGeneric, so both paths land on the root.
					intent.putExtra("mode", Mode.SugarSyncMode);
					intent.putExtra("path", "/");
					int tabId = mActivity.addNewTab(addNewTabType, intent);
					mActivity.setCurrentTabById(tabId);
				}
			}
		}.setShowProgress(true).execute();
	}

	/**
	 * when cannot find an old refId, this method will be called. it first get a
	 * refresh token according to the login info. when success it stores the
	 * refresh token in settings and opens the root folder.
	 * 
	 * @param username
	 *            email address of login account
	 * @param password
	 *            password of login account
	 * @param mActivity
	 *            activity
	 */
	private static void login(final String username, final String password, 
			final Activity mActivity) {
		new FeAsyncTask<Void, Void, Boolean>(mActivity) {
			protected Boolean doInBackground(Void... params) {
				return login2SugarSync(username, password);
			}
			protected void onPostExecute(final Boolean result) {
				super.onPostExecute(result);
				// The new refresh token is saved under the uuid of the last network server, so the
				// next start can log in without the dialog.
				if (result.equals(true)) {
					FileExpertSettings settings = new FileExpertSettings(mActivity);
					settings.setSugarSyncRefToken(NetworkServerDataProvider.getLastServer().uuid, 
							token.refreshToken);
					StatisticsHelper.recordMenuClick(41);
					pageData.gotoDirGeneric("/", Mode.SugarSyncMode);
				} else {
					FeUtil.showToastSafeWay(mActivity.getString(R.string.sugarsync_login_note));
				}
			}
		}.setShowProgress(true).execute();	
	}


	/**
	 * gets a refresh token for the given account and then an access token
	 * with it.
	 * 
	 * @param username
	 *            email address of login account
	 * @param password
	 *            password of login account
	 * @return true if login success,else return false
	 */
	
	public static boolean login2SugarSync(String username, String password) {
		
		// Two round trips: credentials to a refresh token, then that token to an access token.
		// Either failing, or an IOException, yields false.
		try {
			final String refreshToken = RefreshToken.getRefreshToken(username, password, APP_ID,
					APP_ACCESS_KEY, APP_PRIVATE_KEY);
			if (refreshToken != null) {
				return updateAccessToken(refreshToken);
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * this method will be call once when login success.
	 * @param refToken
	 * 		the refresh Token get from server. it will be used to get access token
	 * @return
	 * 		true when it get an access token from server
	 * 		false when get nothing 
	 */
	public static boolean updateAccessToken(String refToken){
		try {
			// A null result clears the shared token. An IOException leaves the previous token in
			// place.
			token = AccessToken.getAccessToken(APP_ACCESS_KEY, APP_PRIVATE_KEY,
					refToken);
			if (token != null) {
				return true;
			} else {
				return false;
			}
		} catch (IOException exception) {
			return false;
		}

	}

	/**
	 * does a post http request with the given XML using Authorization. return
	 * the HttpResponse if success. return a null response if IOException found
	 * 
	 * @param urlString
	 *            url to which the request will be sent
	 * @param xml
	 *            xml request body
	 * @return HttpResponse which contain the headers that contain the data we
	 *         need
	 */
	private static HttpResponse postXmlToServerAndGetReply(String urlString,
			String xml) {
		// Returns null on any encoding, protocol or IO failure. Callers pass the result straight
		// to verifyResponseIfSuccess, which treats null as failure.
		HttpResponse response = null;
		HttpClient client = NetworkUtil.getHttpsClient();

		try {
			StringEntity  se = new StringEntity(xml,"utf-8");
			HttpPost post = new HttpPost(urlString);
			post.setEntity(se);
			post.addHeader("Content-Type", "application/xml");
			post.addHeader("Authorization", token.accessToken);
			post.addHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
			response = client.execute(post);
		} catch (UnsupportedEncodingException e) {
		
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
		}
		return response;
	}
	
	/**
	 * Same contract as the POST helper, but sends PUT, which is used for moves into the trash and
	 * renames.
	 */
	private static HttpResponse putXmlToServerAndGetReply(String urlString,
			String xml) {
		HttpResponse response = null;
		HttpClient client = NetworkUtil.getHttpsClient();

		try {
			StringEntity  se = new StringEntity(xml,"utf-8");
			HttpPut put = new HttpPut(urlString);
			put.setEntity(se);
			put.addHeader("Content-Type", "application/xml");
			put.addHeader("Authorization", token.accessToken);
			put.addHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
			response = client.execute(put);
		} catch (UnsupportedEncodingException e) {
		
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * @param urlString
	 * 		file or folder url
	 * @return
	 * 		return an HttpResponse which contain the delete file or folder response
	 */
	private static HttpResponse doHttpDeleteMethodAndGetReply(String urlString) {
		HttpResponse response = null;
		HttpClient client = NetworkUtil.getHttpsClient();

		try {
			HttpDelete delete = new HttpDelete(urlString);
			delete.addHeader("Content-Type", "application/xml");
			delete.addHeader("Authorization", token.accessToken);
			delete.addHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
			response = client.execute(delete);
		} catch (UnsupportedEncodingException e) {
		
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * get String value from Http Headers according to the given key
	 * 
	 * @param headers
	 * 		the http headers that we want to extract
	 * @param key 
	 * 		the key that used to find desired value
	 * @return
	 * 		String value according to the key given. return null if we cannot find a value
	 */
	public static String getValueFromHttpHeaders(Header[] headers, String key){
		// Names are compared with equals, so the match is case-sensitive. Only the first matching
		// header is returned. headers must not be null.
		String valueFound = null;
		for (int i = 0; i < headers.length; i++){
			if(headers[i].getName().equals(key)){
				valueFound = headers[i].getValue();
				return valueFound;
			}
		}
		return valueFound;
	}
	
	/**
	 * verify if the response got is valid(return true) or invalid(return false)
	 * @param response
	 * 		the response get from server
	 * @return
	 * 		return true if the response has a 2xx status code
	 * 		return false if the response has another status code or it is a null response
	 */
	public static boolean verifyResponseIfSuccess(HttpResponse response){
		// Only 200 to 299 counts as success. A null response, as returned by the helpers on IO
		// failure, is false.
		boolean result = false;
		if (response != null){
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode >= 200 && responseCode <= 299){
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}


	/**
	 * this method will do a get operation to server given and parse the xml
	 * string get from server. And finally return the collection list.
	 * 
	 * @param dataSource
	 *            the string containing the url that is to be get. which is to
	 *            get xml collection from
	 * @param p
	 *            the provider that will be using this operation
	 * @param handler
	 *            the Handler that used to deal with received xml file. if Null
	 *            a ContentsCollectionXmlHandler will be used, which deals
	 *            with Contents xml file;otherwise we can define the needed
	 *            handler and then use it to deal with the xml file.
	 * @return a list of sugarSync LogicFile
	 */
	public static List<SugarSyncDataProvider.SugarSyncLogicFile> getCollectionContents(
			String dataSource, SugarSyncDataProvider p, SugarSyncXmlCollectionHandlerBase handler, final boolean isRecycFile) {
		// Returns null when the GET fails or parsing throws. A partly parsed result is never
		// returned.
		List<SugarSyncDataProvider.SugarSyncLogicFile> list = null;
		String xml = getThenGetResponseAsString(dataSource);
		if (xml != null) {
			// With no handler given, the XML is read as a contents collection, using isRecycFile
			// to mark the entries.
			if (handler == null) {
				handler = new ContentsCollectionXmlHandler(p, isRecycFile);
			}
			try {
				runSaxXmlHandler(handler, xml);
			} catch (ParserConfigurationException e) {
				return list;
			} catch (SAXException e) {
				return list;
			} catch (IOException e) {
				return list;
			}
			list = handler.getResult();
		}
		return list;
	}

	/**
	 * this method will do a get operation to server given. and it get response
	 * as String.
	 * 
	 * @param dataSource
	 *            the string containing the url that is to be get. which is to
	 *            get xml collection from
	 * @return the response get from server, or null on failure
	 */
	private static String getThenGetResponseAsString(String dataSource) {
		// Any non-2xx status or IO failure yields null, not an error body. The body is decoded as
		// UTF-8.
		HttpResponse r = null;
		String content = null;
		HttpClient c = NetworkUtil.getHttpsClient();

		HttpGet get = new HttpGet(dataSource);
		get.addHeader("Authorization", token.accessToken);
		try {
			r = c.execute(get);
			if (SugarSyncUtil.verifyResponseIfSuccess(r)) {
				content = FeUtil.convertStreamToString(r.getEntity()
						.getContent(), "utf-8");
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return content;
	}

	/**
	 * parse the given xml string with a SAX parser, using the given handler.
	 * 
	 * @param xmlHandler   
	 *            xml handler used to parse the given String
	 * @param xmlStr
	 *            String need to be parsed
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void runSaxXmlHandler(DefaultHandler xmlHandler, String xmlStr) throws ParserConfigurationException, 
		SAXException, IOException {
		InputSource is = new InputSource(new StringReader(xmlStr));
		// The encoding is fixed to UTF-8 to match how getThenGetResponseAsString decodes the body.
		is.setEncoding("UTF-8");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Turning off external entities stops the parser from loading outside resources named in
		// the server's XML. If the parser rejects either feature, it keeps its defaults and
		// parsing still proceeds.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// parser does not support these features
		}
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(is, xmlHandler);

	}

	/**
	 * create an empty file in SugarSync server according to required file name.
	 * the media type is taken from the file extension.
	 * 
	 * @param refUrl
	 *            refUrl of the folder in which the file is created
	 * @param fName
	 *            display name of the file
	 * @return return true when a file is created successfully.otherwise return
	 *         false.
	 */
	public static boolean createEmptyFile(String refUrl, String fName) {
		// The media type comes from the name's extension. The name and type are inserted into the
		// template as given.
		String requestXml = String.format(CREATE_EMPTY_FILE_XML_TEMPLATE, fName, FileOperator.getContentType(FileOperator.getExtendFileName(fName)));
		HttpResponse response = postXmlToServerAndGetReply(refUrl,
				requestXml);
		return verifyResponseIfSuccess(response);
	}

	/**
	 * create a new folder on the server inside the given folder
	 * 
	 * @param refUrl
	 *            refUrl of the folder that need to add a new folder
	 * @param folderName
	 *            name of the new folder to be create
	 * @return return true when a folder is created successfully.otherwise
	 *         return false.
	 */
	public static boolean createFolder(String refUrl, String folderName) {
		String requestXml = String.format(CREATE_FOLDER_XML_TEMPLATE,
				folderName);
		HttpResponse response = postXmlToServerAndGetReply(refUrl, requestXml);
		return verifyResponseIfSuccess(response);
	}

	/**
	 * Generate a folder http request to server and send it, the response from
	 * server will then be handled according the business logic
	 * 
	 * @param refUrl
	 *            refUrl id of the folder to be deleted
	 * @return return true when it folder is deleted successfully.otherwise
	 *         return false
	 */
	public static boolean deleteFolder(String refUrl, boolean isRecycleFile) {
		// With no known trash folder, or for an item not already in the trash, the folder is
		// reparented into the trash by PUT. Only a trashed item with a known trash folder is
		// removed with DELETE.
		if (UserInfoXmlHandler.trashFolder == null || !isRecycleFile){
			return moveFolderToTrash(refUrl);
		} else {
			return deleteFileUseDELETE(refUrl);
		}
	}

	/**
	 * Generate a file http request to server and send it, the response from
	 * server will then be handled according the business logic
	 * 
	 * @param refUrl
	 *            refUrl id of the file to be deleted
	 * @return true when it file is deleted successfully.otherwise return false
	 */
	public static boolean deleteFile(String refUrl, boolean isRecycleFile) {
		// Same rule as deleteFolder, but using the file template for the move.
		if (UserInfoXmlHandler.trashFolder == null || !isRecycleFile){
			return moveFileToTrash(refUrl);
		} else {
			return deleteFileUseDELETE(refUrl);
		}	
	}
	
	private static boolean deleteFileUseDELETE(String refUrl){
		HttpResponse response = doHttpDeleteMethodAndGetReply(refUrl);
		return verifyResponseIfSuccess(response);
	}
	
	private static boolean moveFolderToTrash(String refUrl){
		String trash = UserInfoXmlHandler.trashFolder;
		// The trash folder reference becomes the new parent element, so the item is moved rather
		// than destroyed.
		String requestXml = String.format(MOVE_FOLDER_TO_TRASH_XML_TEMPLATE, trash);
		HttpResponse response = putXmlToServerAndGetReply(refUrl, requestXml);
		return verifyResponseIfSuccess(response);
	}

	private static boolean moveFileToTrash(String refUrl){
		String trash = UserInfoXmlHandler.trashFolder;
		String requestXml = String.format(MOVE_FILE_TO_TRASH_XML_TEMPLATE, trash);
		HttpResponse response = putXmlToServerAndGetReply(refUrl, requestXml);
		return verifyResponseIfSuccess(response);
	}
	
	/**
	 * create an XML according to the new display name of the file or folder
	 * given and send it to the SugarSync server.
	 * 
	 * @param refUrl
	 *            refUrl of the file or folder whose name is to be changed
	 * @param newName
	 *            new display name of the file or folder
	 * @param fileType
	 *            1 for a folder, otherwise a file
	 * @return return true when the name is changed successfully.otherwise
	 *         return false
	 */
	public static boolean changeName(String refUrl,  String newName,
			int fileType) {
		String requestXml;
		if (fileType == 1){
			requestXml = String.format(CHANGE_NAME_XML_TEMPLATE, LIST,
					newName, LIST);
		} else {
			requestXml = String.format(CHANGE_NAME_XML_TEMPLATE, "file",
					newName, "file");
		}
		HttpResponse response = putXmlToServerAndGetReply(refUrl, requestXml);
		return verifyResponseIfSuccess(response);
	}
	
	/**
	 * Unlike the other helpers, this one uses the accessToken argument instead of the static
	 * token, and lets IOException from execute reach the caller. Any non-2xx status returns false.
	 */
	public static boolean copyFile(String displayName, String source,
			String desRef, String accessToken, long fileSize) throws IOException {
	    String fileString = String.format(COPY_FILE_XML_TEMPLATE,source,displayName);
	    HttpPost httpPost = new HttpPost(desRef);

		creatXML(fileString);
		File file; 
		if((file = creatXML(fileString)) == null){
			return false;
		}else{
			HttpClient client = NetworkUtil.getHttpClientBasedOnUrlType(desRef);
			// The copy request body is sent from a temporary file, not a string entity, with UTF-8
			// declared in the content type.
			FileEntity entity = new FileEntity(file,"application/xml; charset=UTF-8");  
		    httpPost.setEntity(entity);
			httpPost.setHeader("Authorization", accessToken);
			HttpResponse response = client.execute(httpPost);
			Integer intResponseCode = response.getStatusLine().getStatusCode();
			if (intResponseCode>=200&&intResponseCode<=299){
				return true;	
			}
			return false;
		}	
	}
	
	//创建一个辅助xml文件
	private static File creatXML(String xml){
		// The path is one fixed name, on external storage when a card is present and in the app
		// cache dir otherwise. Each call overwrites what the previous call wrote.
		String tempFileAbslutePath;
		if(FeUtil.isSDCardInstalled()){
			tempFileAbslutePath = Environment
					.getExternalStorageDirectory().getPath() + "/" + "SugarSyncCopy.xml";
		}else{
			tempFileAbslutePath = FeApp.getInstance().getCacheDir().getAbsolutePath() + "/" + "SugarSyncCopy.xml";
		}
		BufferedReader br = null;  
		BufferedWriter bw = null;  
		File distFile = null;
		try {  
			    //根据绝对路径创建File
				distFile = new File(tempFileAbslutePath);  
			    // A new file is created only when none exists. FileWriter then truncates any old
			    // content before the write.
			    if(!distFile.exists()){  
			        distFile.createNewFile();
			    }    
				if(!distFile.getParentFile().exists()){  
		            distFile.getParentFile().mkdirs();  
			    }  
	            br = new BufferedReader(new StringReader(xml));  
	            bw = new BufferedWriter(new FileWriter(distFile));  
	            char [] buf = new char[1024];
	            int len;  
	            while((len = br.read(buf)) != -1){  
	                bw.write(buf,0,len);  
	            }  
	            bw.flush();  
	            br.close();  
	            bw.close(); 
			    return distFile;
		} catch (IOException e) {  
			e.printStackTrace(); 
			return null;
		}finally{  
            try {  
            	if(br != null){  
            		br.close();  
            	}
			} catch (IOException e) {		
				e.printStackTrace();
			}
        }   
	}

}
