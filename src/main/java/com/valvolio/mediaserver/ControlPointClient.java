/*
 * Sends a local file to a UPnP media renderer on the LAN for playback. binderServer stores the
 * file and the FileLister in static fields and requires Wi-Fi. It then either takes the already
 * running MediaServer's UPnP service or starts the server and lets MediaServerListener continue
 * once it is up. showDevice searches the network in the background and lists registry devices that
 * offer an AVTransport service. Picking one in DevicePopup builds DIDL-Lite metadata, sets the
 * file as the renderer's transport URI and, once that succeeds, sends Play; since all state is
 * static, a later binderServer call changes which file a pending pick plays.
 */
package com.valvolio.mediaserver;

import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;

import com.valvolio.java.task.FeAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.servlet.dlna_resource;
import obbetra.filexpert.util.ArrayListToArray;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;

public class ControlPointClient {
	/**
	 * Matched against ServiceType.getType(), which holds only the type name, so any AVTransport
	 * version matches.
	 */
	private static final String serviceType = "AVTransport";
	/**
	 * Format arguments in order: item id, parent id, upnp class, title, creator, artist, album,
	 * MIME type, size, duration, resource URL; the MIME fills the third field of protocolInfo.
	 */
	private static String metaDataTemplateVideoAudio = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
			+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
			+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
			+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
			+ "<item id=\"%s\" parentID=\"%s\" restricted=\"1\">"
			+ "<upnp:class>%s</upnp:class>"
			+ "<dc:title>%s</dc:title><dc:creator>%s</dc:creator>"
			+ "<upnp:artist>%s</upnp:artist>"
			+ "<upnp:album>%s</upnp:album>" + "<res "
			+ "protocolInfo=\"http-get:*:%s:*\" "
			+ "size=\"%s\" " + "duration=\"%s\">" + "%s</res>" + "</item>"
			+ "</DIDL-Lite>";

	/**
	 * Image variant with no creator, artist, album or duration, so it takes seven arguments
	 * instead of eleven.
	 */
	private static String metaDataTemplateImage = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
			+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
			+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
			+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
			+ "<item id=\"%s\" parentID=\"%s\" restricted=\"1\">"
			+ "<upnp:class>%s</upnp:class>" + "<dc:title>%s</dc:title>"
			+ "<res " + "protocolInfo=\"http-get:*:%s:*\" " + "size=\"%s\">"
			+ "%s</res>" + "</item>" + "</DIDL-Lite>";
	/**
	 * Kept so a repeated binderServer call can unregister the previous listener before adding a
	 * new one.
	 */
	private static MediaServerListener msListener;
	/**
	 * Stays null until the media server has started; shared by showDevice, the listener callback
	 * and DevicePopup.
	 */
	public static AndroidUpnpService aUService = null;
	public static ControlPoint cPoint = null;
	/**
	 * Set by binderServer and read later by showDevice and onMenuClick, so a click plays whichever
	 * file was stored last.
	 */
	private static FileLister mLister;
	private static FeLogicFile file;

	/**
	 * Parent id "3" marks an image, as in MediaInfo's mapping, and selects the shorter template;
	 * any other id uses the video/audio one. Only text fields are escaped, and a null title
	 * formats as the text "null" because escapeXml passes null through.
	 */
	public static String getMetaData(MediaInfo info, String resUrl) {
		if (info.parentId.equals("3")) { // Image
			return String.format(metaDataTemplateImage, info.id, info.parentId,
					info.pnpClsName, escapeXml(info.title), info.mime, info.size, resUrl);
		} else { // Video Audio
			return String.format(metaDataTemplateVideoAudio, info.id,
					info.parentId, info.pnpClsName, escapeXml(info.title), escapeXml(info.creator),
					escapeXml(info.artist), escapeXml(info.album), info.mime, info.size,
					info.duration, resUrl);
		}
	}

	/**
	 * Replaces & first so the ampersands of entities added afterwards are not escaped again; "a<b"
	 * becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static void binderServer(FileLister context, FeLogicFile f) {
		file = f;
		mLister = context;
		boolean isWifi = FeUtil.isWifiConnected(mLister);
		if (!isWifi) {
			FeDialog.ask4WifiConnection(mLister);
		} else {
			if (MediaServer.started) { // Server has started, get service
				// Reuses a service obtained earlier, but the control point is fetched again on
				// every call.
				if (aUService == null) {
					aUService = MediaServer.upnpService;
				}
				cPoint = aUService.getControlPoint();
				showDevice();
			} else {
				// Drops a listener from an earlier start attempt so only one callback runs
				// showDevice when the server comes up.
				if (msListener != null) {
					MediaServer.removeStateListener(msListener);
				}
				msListener = new MediaServerListener();
				MediaServer.addStateListener(msListener);
				MediaServer.startServer(mLister);
			}
		}		
	}

	private static class MediaServerListener implements
			MediaServer.MediaServerStateListener {

		@Override
		public void onServiceStopped() {
		}

		/**
		 * Takes the server's UPnP service, unregisters itself so later restarts do not reopen the
		 * device picker, then starts the search.
		 */
		@Override
		public void onServiceStarted(IBinder service) {
			aUService = MediaServer.upnpService;
			if (msListener != null) {
				MediaServer.removeStateListener(msListener);
			}
			cPoint = aUService.getControlPoint();
			showDevice();
		}
	}

	public static ControlPoint getPoint() {
		return cPoint;
	}

	public static AndroidUpnpService getUService() {
		return aUService;
	}

	public static void showDevice() {
		// Does nothing until the server has supplied both the service and the control point.
		if (cPoint == null || aUService == null) {
			return;
		}

		FeAsyncTask<Void, Void, Void> task = new FeAsyncTask<Void, Void, Void>(
				mLister) {

			@Override
			protected Void doInBackground(Void... params) {
				// search() only sends the discovery request; the sleep gives devices 1.5 seconds
				// to answer before onPostExecute reads the registry.
				cPoint.search();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Registry registry = aUService.getRegistry();
				Collection<Device> foundDevice = registry.getDevices();
				// With no devices in the registry at all no dialog appears; the "no device" alert
				// shows only when devices exist but none offers AVTransport.
				if (null != foundDevice && foundDevice.size() > 0) {
					Iterator<Device> it = foundDevice.iterator();
					ArrayList<CharSequence> nameList = new ArrayList<CharSequence>();
					List<Device> deviceList = new LinkedList<Device>();
					while (it.hasNext()) {
						Device<?, ?, ?> device = it.next();
						if (isAVTransportDevice(device)) {
							deviceList.add(device);
							nameList.add(device.getDetails().getFriendlyName());
						}
					}

					if (nameList.size() > 0) {
						// Names and devices are appended in the same order, so a clicked item
						// index maps directly into deviceList.
						DevicePopup.showMenu(FileLister.getInstance(),
								nameList, deviceList);
					} else {
						new AlertDialog.Builder(mLister)
								.setTitle(R.string.nfc_toast_prompt)
								.setMessage(R.string.no_device).show();
					}
				}
			}

		};
		task.setShowProgress(true).setTitle(R.string.wait_title).execute();
	}

	/**
	 * True exactly when getDeviceType would return a non-null type.
	 */
	private static boolean isAVTransportDevice(Device<?, ?, ?> device) {
		boolean ret = false;
		ServiceType[] types = device.findServiceTypes();
		for (ServiceType t : types) {
			if (t.getType().equals(serviceType)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private static ServiceType getDeviceType(Device<?, ?, ?> device) {
		ServiceType[] types = device.findServiceTypes();
		for (ServiceType t : types) {
			if (t.getType().equals(serviceType)) {
				return t;
			}
		}
		return null;
	}

	static class DevicePopup {
		/**
		 * Static, so each showMenu call replaces the list that an open dialog's click handler
		 * indexes into.
		 */
		static List<Device> deviceList;

		private DevicePopup() {
		}

		static void showMenu(final Context context,
				final ArrayList<CharSequence> nameList, List<Device> dList) {
			deviceList = dList;
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DevicePopup().onMenuClick(context, nameList, which);
				}
			};

			new AlertDialog.Builder(context)
					.setTitle(R.string.dlna_play)
					.setItems(ArrayListToArray.toArray(nameList), l).show();

		}

		public void onMenuClick(Context context,
				ArrayList<CharSequence> menuItems, int which) {
			Device<?, ?, ?> device = deviceList.get(which);
			ServiceType serviceType = getDeviceType(device);

			try {
				if (serviceType != null) {
					final Service obj = device.findService(serviceType);
					final RemoteService avTransportService = (RemoteService) obj;
					// The file is read from the static field at click time, not captured when the
					// menu opened.
					String path = file.getPath();
					String resUrl = dlna_resource.getDlnaAddr(MediaServer.getAddress(), path);

					final String meta;
					// Files missing from the media database send the literal text "NO METADATA" in
					// place of DIDL-Lite.
					if (MediaServer.mediaDb.containsKey(path)) {
						meta = getMetaData(MediaServer.mediaDb.get(path),
								resUrl);
					} else {
						meta = "NO METADATA";
					}

					// Play is only sent from success(), so the renderer is told to play after it
					// has accepted the URI; on failure nothing more is sent.
					SetAVTransportURI setUrlActionCallback = new SetAVTransportURI(
							avTransportService, resUrl, meta) {
						@Override
						public void failure(ActionInvocation iv,
								UpnpResponse operation, String defaultMsg) {
						}

						@Override
						public void success(ActionInvocation invocation) {
							super.success(invocation);
							// Once the URI is set, start playback on the renderer
							Play playCallback = new Play(avTransportService) {
								@Override
								public void failure(ActionInvocation invocation,
										UpnpResponse operation, String defaultMsg) {
								}
							};

							cPoint.execute(playCallback);
						}
					};
					cPoint.execute(setUrlActionCallback);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
