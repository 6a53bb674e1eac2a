/*
 * Publishes the device's video, audio and image libraries as a UPnP media server on the Wi-Fi
 * address, with a content directory and a connection manager, and serves the files through an
 * embedded web server on a fixed port. startServer binds the Android UPnP service. When the
 * binding connects, the connection callback builds the device, registers it, fills the content
 * tree and mediaDb from MediaStore queries, starts the web server and then tells the listeners.
 * shutdownServer unbinds and runs the disconnect callback itself, which clears mediaDb, drops
 * upnpService, stops the web server and tells the listeners. All state is static and shared across
 * these calls, and getAddress only works once startMediaServer has stored an address.
 */
package com.valvolio.mediaserver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.connectionmanager.ConnectionManagerService;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.servlet.dlna_resource;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util.SysInfo;
import obbetra.filexpert.webserver.WebServer;

public class MediaServer {

	private static final String LOGTAG = "GNaP-MediaServer";
	/**
	 * Combined with version into the UPnP device type built in startMediaServer.
	 */
	private static final String deviceType = "MediaServer";
	private static final int version = 1;

	/**
	 * Built once per class load, so every start in the same process registers the device under the
	 * same identity.
	 */
	private static UDN udn = UDN.uniqueSystemIdentifier("ValvoLio-MediaServer");

	/**
	 * Set by startMediaServer on each connection; null until the first successful connection.
	 */
	private static LocalDevice localDevice;
	private static InetAddress localAddress;
	/**
	 * Notified in insertion order; add does no duplicate check, so a listener added twice is
	 * called twice per event.
	 */
	private static List<MediaServerStateListener> stateCallback = new ArrayList<MediaServer.MediaServerStateListener>();

	/**
	 * Used both as the web server's listening port and in the host:port part of every resource URL
	 * from getAddress.
	 */
	public static final int port = 8192;
	/**
	 * Created in onServiceConnected once the device is registered and stopped in
	 * onServiceDisconnected.
	 */
	private static WebServer ws = null;

	/**
	 * Becomes true only after the web server is up; startServer skips binding and shutdownServer
	 * does nothing unless this flag says so.
	 */
	public static boolean started = false;

	/**
	 * Keyed by absolute file path, so a second item with the same path replaces the first; emptied
	 * on each device build and on disconnect.
	 */
	public static Map<String, MediaInfo> mediaDb = new HashMap<String, MediaInfo>();

	/**
	 * Create a MediaServer device
	 * 
	 * @param localAddress
	 *            the local server device interface
	 * @throws ValidationException
	 */
	private static void startMediaServer(InetAddress localAddress)
			throws ValidationException {

		DeviceType type = new UDADeviceType(deviceType, version);

		DeviceDetails details = new DeviceDetails(
				"File Expert Powered " + android.os.Build.MODEL,
				new ManufacturerDetails(android.os.Build.MANUFACTURER),
				new ModelDetails("ValvoLio",
						"ValvoLio MediaServer for Android", "v1"));

		// The binder reads the service description from the class annotations, and the manager
		// attached below supplies the ContentDirectoryService instance that the description's
		// actions run on.
		LocalService<ContentDirectoryService> contentDirectoryService = new AnnotationLocalServiceBinder()
				.read(ContentDirectoryService.class);

		contentDirectoryService
				.setManager(new DefaultServiceManager<ContentDirectoryService>(
						contentDirectoryService, ContentDirectoryService.class));

		LocalService<ConnectionManagerService> connectionManagerService = new AnnotationLocalServiceBinder()
				.read(ConnectionManagerService.class);

		connectionManagerService
				.setManager(new DefaultServiceManager<ConnectionManagerService>(
						connectionManagerService,
						ConnectionManagerService.class));

		LocalService<?>[] services = new LocalService<?>[] {
				contentDirectoryService, connectionManagerService };

		// The LocalDevice constructor can throw ValidationException; onServiceConnected catches it
		// and returns before registering anything.
		localDevice = new LocalDevice(new DeviceIdentity(udn), type, details,
				services);
		// Stored before prepareMediaServer runs, because every resource URL there is built through
		// getAddress from this address.
		MediaServer.localAddress = localAddress;

		mediaDb.clear();
	}

	public static LocalDevice getDevice() {
		return localDevice;
	}

	public static String getAddress() {
		return localAddress.getHostAddress() + ":" + port;
	}

	/**
	 * The two constants are the state values passed to processStateListeners; any other value
	 * notifies nobody.
	 */
	public interface MediaServerStateListener {
		public static final int START_SERVICE = 0;
		public static final int STOP_SERVICE = 1;

		/**
		 * Callback method for once MediaServer started
		 * 
		 * @param service
		 *            the {@link AndroidUpnpService} instance
		 */
		public void onServiceStarted(IBinder service);

		/**
		 * Callback method for once MediaServer stopped
		 */
		public void onServiceStopped();
	}

	/**
	 * Add a state callback
	 * 
	 * @param listener
	 *            MediaServerStateListener instance
	 */
	public static void addStateListener(MediaServerStateListener listener) {
		stateCallback.add(listener);
	}

	/**
	 * Remove a state callback
	 * 
	 * @param listener
	 *            the state callback to be removed
	 */
	public static void removeStateListener(MediaServerStateListener listener) {
		// Removes only the first occurrence, so a listener added twice stays registered once.
		if (stateCallback.contains(listener)) {
			stateCallback.remove(listener);
		}
	}

	/**
	 * Process all MediaServer state callbacks
	 * 
	 * @param state
	 *            the state to be processed
	 * @param service
	 *            the {@link AndroidUpnpService} instance used for
	 *            onServiceStarted(service)
	 */
	private static void processStateListeners(int state, IBinder service) {
		// Listeners are called in the order they were added, from a copy: a listener may remove
		// itself from inside its callback.
		for (MediaServerStateListener lis : new ArrayList<MediaServerStateListener>(stateCallback)) {
			switch (state) {
			case MediaServerStateListener.START_SERVICE:
				lis.onServiceStarted(service);
				break;

			case MediaServerStateListener.STOP_SERVICE:
				lis.onServiceStopped();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Start MediaServer service
	 * 
	 * @param parent
	 *            parent activity
	 * @return true on MediaServer service started
	 */
	public static boolean startServer(Activity parent) {
		// An already started server returns true without binding again; otherwise the result only
		// says whether the bind was requested, as the server itself comes up later in
		// onServiceConnected.
		if (!started) {
			// The notification is shown before binding, whatever the bind result.
			if (FeApp.getNotifyMgr() != null
					&& FeApp.getSettings().isShowNotifyIcon()) {
				FeApp.getNotifyMgr().showDLNANotify(parent, true);
			}

			return parent
					.bindService(new Intent(parent,
							AndroidUpnpServiceImpl.class),
							serviceConnection, Context.BIND_AUTO_CREATE);
		}

		return true;
	}

	/**
	 * Shutdown MediaServer service
	 * 
	 * @param context
	 *            parent context
	 */
	public static void shutdownServer(Context context) {
		// Before onServiceConnected has set started, this call does nothing and the binding stays.
		if (started) {
			// For StrictMode policy violation
			if (SysInfo.getSDKVersion() >= 11) {
				// The replacement policy only logs network use, since the disconnect work below,
				// including stopping the web server, runs on the calling thread.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectNetwork().penaltyLog().build());
			}
			try {
				context.unbindService(getMediaServerServiceConnection());
				// unbinding calls no onServiceDisconnected: the web server stops serving here
				serviceConnection.onServiceDisconnected(null);

				started = false;

				if (FeApp.getNotifyMgr() != null
						&& FeApp.getSettings().isShowNotifyIcon()) {
					FeApp.getNotifyMgr().showDLNANotify(context, false);
				}

			} catch (Exception e) {
				// On any failure of the unbind or disconnect path the server is still marked
				// stopped and the notification hidden, so a later start binds again.
				e.printStackTrace();
				started = false;
				if (FeApp.getNotifyMgr() != null
						&& FeApp.getSettings().isShowNotifyIcon()) {
					FeApp.getNotifyMgr().showDLNANotify(context, false);
				}
			}
		}
	}

	/**
	 * The single connection shared by bind and unbind; unbindService needs this same instance to
	 * match the earlier bindService.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// FileLister.getInstance() serves as the Activity for the Wi-Fi lookup, the
				// MediaStore queries and the web server settings.
				InetAddress localHost = getLocalIpAddress(FileLister
						.getInstance());
				if (localHost == null) {
					return;
				}
				try {
					// The device must be built first: it sets localAddress, which
					// prepareMediaServer needs for resource URLs, and getDevice must not be null
					// when it is registered.
					startMediaServer(localHost);

					MediaServer.upnpService = (AndroidUpnpService) service;
					MediaServer.upnpService.getRegistry().addDevice(
							getDevice());

					prepareMediaServer(FileLister.getInstance());

					// If the web server fails to start, the device is removed again and the
					// service is unbound as by a stop, so started ends false, no listener is told
					// the server started and the next start binds anew.
					try {
						ws = new WebServer("/", MediaServer.port,
								new FileExpertSettings(FileLister.getInstance()),
								false);
					} catch (IOException e) {
						e.printStackTrace();
						MediaServer.upnpService.getRegistry().removeDevice(
								getDevice());
						// shutdownServer does nothing unless started is true, so it is set here
						// only to let that stop run.
						MediaServer.started = true;
						shutdownServer(FileLister.getInstance());
						return;
					}

					// Set only after the device is registered and the web server is running.
					MediaServer.started = true;
				} catch (ValidationException e) {
					// An invalid device leaves the service bound and started false, and no
					// listener is told.
					return;
				}
				// Listeners receive the raw binder, which is the AndroidUpnpService cast above.
				processStateListeners(MediaServerStateListener.START_SERVICE,
						service);

			} catch (UnknownHostException e) {
				// Thrown by InetAddress.getByName; the service stays bound but nothing is
				// registered.
				return;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mediaDb.clear();
			upnpService = null;
			// An IOException while stopping is ignored so the listeners below are still told.
			if (ws != null) {
				try {
					ws.stop();
				} catch (IOException e) {
				}
			}

			// Stop listeners get no binder.
			processStateListeners(MediaServerStateListener.STOP_SERVICE, null);
		}
	};

	/**
	 * Set on connect and reset to null on disconnect; callers outside must check for null.
	 */
	public static AndroidUpnpService upnpService;

	/**
	 * Adds three containers under root with ids "1" (videos), "2" (audios) and "3" (images), each
	 * filled from one MediaStore query on external storage. Every row becomes an item in its
	 * container, a ContentTree node under its id and a mediaDb entry under its file path. Item ids
	 * are a kind prefix plus the MediaStore _ID, e.g. "video-item-42", so rows of different kinds
	 * with the same _ID do not clash.
	 */
	private static void prepareMediaServer(Activity parent) {
		ContentNode rootNode = ContentTree.getRootNode();

		// ====================
		// = add root objects =
		// ====================

		// add video container
		Container video_container = new Container();
		video_container.setClazz(new DIDLObject.Class("object.container"));
		video_container.setId("1");
		video_container.setParentID("0");
		video_container.setTitle("Videos");
		video_container.setRestricted(true);
		video_container.setWriteStatus(WriteStatus.NOT_WRITABLE);
		video_container.setChildCount(0);

		rootNode.getContainer().addContainer(video_container);
		// The root's child count is raised by hand for each container added.
		rootNode.getContainer().setChildCount(
				rootNode.getContainer().getChildCount() + 1);
		ContentTree.addNode("1", new ContentNode("1", video_container));

		// add videos to media server
		String[] video_info_list = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
				MediaStore.Video.VideoColumns.ALBUM,
				MediaStore.Video.VideoColumns.RESOLUTION };

		// managedQuery leaves the cursor's lifecycle to the activity, which is why it is not
		// closed here.
		Cursor curCursor = parent.managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_info_list,
				null, null, null);

		// With no rows the container is still published, with a child count of zero.
		if (curCursor.moveToFirst()) {
			do {
				String id = "video-item-"
						+ curCursor.getInt(curCursor
								.getColumnIndex(MediaStore.Video.Media._ID));
				String title = curCursor.getString(curCursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String creator = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
				// Videos have no separate author column, so the artist serves as both creator and
				// author.
				String author = creator;
				String albumName = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM));

				String videoFilePath = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				String mimeType = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				long fileLength = curCursor
						.getLong(curCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				long duration = curCursor
						.getLong(curCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				String resolution = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION));

				// Splits the MIME type at the first slash: "video/mp4" gives type "video" and
				// subtype "mp4". With no slash, indexOf is -1, so both parts become the whole
				// string, e.g. "mp4" gives ("mp4", "mp4").
				Res res = new Res(
						new MimeType(
								mimeType.substring(
										0,
										mimeType.indexOf('/') < 0 ? mimeType
												.length() : mimeType
												.indexOf('/')),
								mimeType.substring(mimeType.indexOf('/') + 1)),
						fileLength, dlna_resource.getDlnaAddr(getAddress(),
								videoFilePath));
				// Converts milliseconds to unpadded h:m:s as in getDurationString: 3725000 ms
				// gives "1:2:5".
				res.setDuration(duration / 3600000 + ":" + (duration % 3600000)
						/ 60000 + ":" + (duration % 60000) / 1000);
				res.setResolution(resolution);
				VideoItem videoitem = new VideoItem(id, "1", title, creator, res);
				video_container.addItem(videoitem);
				// Child count is kept equal to the number of items added to this container.
				video_container.setChildCount(video_container.getChildCount() + 1);
				ContentTree.addNode(id, new ContentNode(id, videoitem,
						videoFilePath));

				// Size is stored as its decimal string and duration in the same h:m:s form as the
				// resource.
				MediaInfo curMediaInfo = new MediaInfo(id, "1", title, creator,
						author, albumName, mimeType, String.valueOf(fileLength),
						getDurationString(duration));

				mediaDb.put(videoFilePath, curMediaInfo);

			} while (curCursor.moveToNext());
		}

		// add audios to media server
		Container audio_container = new Container("2", "0", "Audios",
				"ValvoLio MediaServer", new DIDLObject.Class(
						"object.container"), 0);
		// Audio container "2" is built like the video one: read-only, child count starting at 0.
		audio_container.setRestricted(true);
		audio_container.setWriteStatus(WriteStatus.NOT_WRITABLE);
		rootNode.getContainer().addContainer(audio_container);
		rootNode.getContainer().setChildCount(
				rootNode.getContainer().getChildCount() + 1);
		ContentTree.addNode("2", new ContentNode("2", audio_container));

		String[] audio_info_list = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.AudioColumns.ALBUM };

		// The same variable now holds the audio cursor.
		curCursor = parent.managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio_info_list,
				null, null, null);

		if (curCursor.moveToFirst()) {
			do {
				String id = "audio-item-"
						+ curCursor.getInt(curCursor
								.getColumnIndex(MediaStore.Audio.Media._ID));
				String title = curCursor.getString(curCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				String creator = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String audioFilePath = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				String mimeType = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
				long fileLength = curCursor
						.getLong(curCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				long duration = curCursor
						.getLong(curCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				String albumName = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));

				Res res = new Res(
						new MimeType(
								mimeType.substring(
										0,
										mimeType.indexOf('/') < 0 ? mimeType
												.length() : mimeType
												.indexOf('/')),
								mimeType.substring(mimeType.indexOf('/') + 1)),
						fileLength, dlna_resource.getDlnaAddr(getAddress(),
								audioFilePath));
				res.setDuration(duration / 3600000 + ":" + (duration % 3600000)
						/ 60000 + ":" + (duration % 60000) / 1000);

				// Parent id "2" places the track in the audio container; the artist is also listed
				// as its performer.
				MusicTrack audioItem = new MusicTrack(id, "2", title, creator,
						albumName, new PersonWithRole(creator, "Performer"), res);
				audio_container.addItem(audioItem);
				audio_container.setChildCount(audio_container.getChildCount() + 1);
				ContentTree.addNode(id, new ContentNode(id, audioItem,
						audioFilePath));

				// The artist fills both the creator and the author fields.
				MediaInfo curMediaInfo = new MediaInfo(id, "2", title, creator,
						creator, albumName, mimeType,
						String.valueOf(fileLength), getDurationString(duration));

				mediaDb.put(audioFilePath, curMediaInfo);
			} while (curCursor.moveToNext());
		}

		// add images to media server
		Container picture_container = new Container("3", "0", "Images",
				"ValvoLio MediaServer", new DIDLObject.Class(
						"object.container"), 0);
		// Image container "3" follows the same pattern as the other two.
		picture_container.setRestricted(true);
		picture_container.setWriteStatus(WriteStatus.NOT_WRITABLE);
		rootNode.getContainer().addContainer(picture_container);
		rootNode.getContainer().setChildCount(
				rootNode.getContainer().getChildCount() + 1);
		ContentTree.addNode("3", new ContentNode("3", picture_container));

		String[] imageInfo = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE };
		curCursor = parent.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageInfo, null,
				null, null);

		if (curCursor.moveToFirst()) {
			do {
				String id = "image-item-"
						+ curCursor.getInt(curCursor
								.getColumnIndex(MediaStore.Images.Media._ID));
				String title = curCursor.getString(curCursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));

				// Images get a fixed creator; their mediaDb entry below uses "Unknown" for author
				// and album and "0" for duration.
				String creator = "unkown";
				String imageFilePath = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String mimeType = curCursor
						.getString(curCursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				long fileLength = curCursor
						.getLong(curCursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

				// The image resource carries only MIME type, size and URL; no duration or
				// resolution is set.
				Res res = new Res(
						new MimeType(
								mimeType.substring(
										0,
										mimeType.indexOf('/') < 0 ? mimeType
												.length() : mimeType
												.indexOf('/')),
								mimeType.substring(mimeType.indexOf('/') + 1)),
						fileLength, dlna_resource.getDlnaAddr(getAddress(),
								imageFilePath));

				ImageItem imageItem = new ImageItem(id, "3", title, creator, res);
				picture_container.addItem(imageItem);
				picture_container.setChildCount(picture_container.getChildCount() + 1);
				ContentTree.addNode(id, new ContentNode(id, imageItem,
						imageFilePath));

				MediaInfo curMediaInfo = new MediaInfo(id, "3", title, creator,
						"Unknown", "Unknown", mimeType,
						String.valueOf(fileLength), "0");

				mediaDb.put(imageFilePath, curMediaInfo);

			} while (curCursor.moveToNext());
		}
	}

	/**
	 * Reads the Wi-Fi address, which WifiInfo gives as an int with the first octet in the lowest
	 * byte.
	 */
	private static InetAddress getLocalIpAddress(Activity parent)
			throws UnknownHostException {
		WifiManager wifiManager = (WifiManager) parent
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));

		// A dotted numeric literal is parsed without a DNS lookup, so this does not block on the
		// network.
		return InetAddress.getByName(ip);
	}

	public static ServiceConnection getMediaServerServiceConnection() {
		return serviceConnection;
	}

	/**
	 * Same h:m:s form as the resource durations, with no zero padding: 59000 ms gives "0:0:59".
	 */
	private static String getDurationString(long duration) {
		StringBuffer durStr = new StringBuffer();

		durStr.append(duration / 3600000);
		durStr.append(":");
		durStr.append((duration % 3600000) / 60000);
		durStr.append(":");
		durStr.append((duration % 60000) / 1000);

		return durStr.toString();
	}
}
