/*
 * Finds UPnP renderers that offer an AVTransport service and sends the held file to the one the
 * user picks for playback. binderServer stores the activity and file in static fields, then either
 * reuses the running MediaServer's UPnP service or registers a one-shot listener and starts the
 * server; both paths end in showDevice. showDevice runs a background task that triggers a search,
 * waits, then lists matching devices from the registry in a popup. Picking an entry sends
 * SetAVTransportURI with the file's DLNA address and, when known, DIDL-Lite metadata, and sends
 * Play only after that succeeds. showDevice does nothing until cPoint and aUService are set.
 */
package valvolio.mediaserver;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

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

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.servlet.dlna_resource;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.MessageBox;

/**
 * 
 * 客户端
 */
public class ControlPointClient {
	// Important: service types
	private final static String serviceType = "AVTransport";
	/**
	 * Filled positionally by String.format in getMetaData: the video/audio template has eleven %s
	 * slots and the image template has seven, so argument order must match the element order.
	 */
	private static String metaDataTemplateVideoAudio;
	private static String metaDataTemplateImage;
	
	static {
		// DIDL-Lite metadata for video and audio items.
		metaDataTemplateVideoAudio = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
				+ "<item id=\"%s\" parentID=\"%s\" restricted=\"1\"><upnp:class>%s</upnp:class><dc:title>%s</dc:title>"
				+ "<dc:creator>%s</dc:creator>" + "<upnp:artist>%s</upnp:artist>" + "<upnp:album>%s</upnp:album>"
				+ "<res protocolInfo=\"http-get:*:%s:*\" size=\"%s\" duration=\"%s\">%s</res></item>"
				+ "</DIDL-Lite>";
		// DIDL-Lite metadata for image items.
		metaDataTemplateImage = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
				+ "<item id=\"%s\" parentID=\"%s\" restricted=\"1\"><upnp:class>%s</upnp:class><dc:title>%s</dc:title><res protocolInfo=\"http-get:*:%s:*\" size=\"%s\">%s</res></item>"
				+ "</DIDL-Lite>";
	}

	/**
	 * Set by binderServer and read when a device is picked, so the file sent is whichever one
	 * binderServer received last.
	 */
	private static FeLogicFile file;
	private static Activity mActivity;

	/**
	 * parentId must be non-null; "3" picks the image template, which has no creator, artist, album
	 * or duration. Only text fields are escaped, so id, mime, size, duration and uri go in as
	 * given, e.g. a title "Tom & Jerry" becomes "Tom &amp; Jerry".
	 */
	public static String getMetaData(MediaInfo info, String uri) {
		if (info.parentId.equals("3")) { // CONTENT_TYPE_IMAGE
			return String.format(metaDataTemplateImage, info.id, info.parentId, info.pnpClsName, escapeXml(info.title), info.mime,
					info.size, uri);
		} else { // CONTENT_TYPE_VIDEO, CONTENT_TYPE_AUDIO
			return String.format(metaDataTemplateVideoAudio, info.id, info.parentId, info.pnpClsName, escapeXml(info.title),
					escapeXml(info.creator), escapeXml(info.artist), escapeXml(info.album), info.mime, info.size, info.duration, uri);
		}
	}

	/**
	 * Ampersands are replaced first so the entities added by the later replacements are not
	 * escaped again: "<a>" becomes "&lt;a&gt;", not "&amp;lt;a&amp;gt;". A null passes through,
	 * and String.format then writes it as "null".
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Kept so the previous listener is removed before a new one is added, leaving at most one
	 * registered.
	 */
	private static MediaServer.MediaServerStateListener msListener;// 用来监听服务状况的回调

	public static void binderServer(Activity mActivity, FeLogicFile file) {
		ControlPointClient.file = file;
		ControlPointClient.mActivity = mActivity;
		boolean wifiConnected = FeUtil.isWifiConnected(FileLister.getInstance());
		// Without Wi-Fi only a note is shown; no server is started and no search runs.
		if (!wifiConnected) {
			FeDialog.showNoteInfo(ControlPointClient.mActivity);
		} else {
			// When the server is already running, its UPnP service is reused (taken only if none
			// is cached) and the search starts at once.
			if (MediaServer.started) {
				if (aUService == null) {
					aUService = MediaServer.upnpService;
				}
				cPoint = aUService.getControlPoint();
				ControlPointClient.showDevice();
			} else {
				// Otherwise setup finishes in MediaServerListener once the server reports it has
				// started.
				if (msListener != null) {
					MediaServer.removeStateListener(msListener);
				}
				msListener = new MediaServerListener();
				MediaServer.addStateListener(msListener);
				MediaServer.startServer(mActivity);
			}
		}
	}

	private static class MediaServerListener implements MediaServer.MediaServerStateListener {
		@Override
		public void onServiceStopped() {
		}

		@Override
		public void onServiceStarted(IBinder binder) {

			// The service only exists after startup, which is why binderServer could not take it
			// on this path.
			aUService = MediaServer.upnpService;// 提前将服务获取
			// 先解除监听
			if (msListener != null) {
				// The listener removes itself so it reacts only to this one start.
				MediaServer.removeStateListener(msListener);
			}
			cPoint = aUService.getControlPoint();
			ControlPointClient.showDevice();
		}
	};

	/**
	 * The search runs in a BackgroudTask with a progress dialog; results are read from the
	 * registry in onEnd.
	 */
	public static void showDevice() {
		// 控制点或服务未就绪时直接返回
		if (cPoint == null || aUService == null) {
			return;
		}
		BackgroudCallbacks cb = new BackgroudCallbacks() {
			@Override
			public void onStart(BackgroudTask Task) {
				Task.setDlgTitle(FileLister.getInstance().getString(R.string.wait_info), FileLister.getInstance());
				Task.setText(FileLister.getInstance().getString(R.string.searching), FileLister.getInstance());
			}

			@Override
			public void doWork(BackgroudTask Task) {
				// A fresh search is sent each time, and the 1.5 s sleep gives devices time to
				// answer before the registry is read.
				cPoint.search(); // 每次查找前 都再次搜索
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel(BackgroudTask Task) {
			}

			@Override
			public void onEnd(BackgroudTask Task) {
				// A cancelled search shows nothing, and so does an empty registry; the no-device
				// dialog appears only when devices exist but none offers AVTransport.
				if (!Task.isCancelByUser()) {
					Registry reginstry = aUService.getRegistry();
					Collection<Device> dv = reginstry.getDevices();
					// 查询到设备时才列出
					if (dv != null && dv.size() > 0) {
						Iterator<Device> itr = dv.iterator();
						// Both lists are filled in the same order, so the popup row index selects
						// the matching device in dDevice.
						List<String> list = new LinkedList<String>();
						List<Device> dDevice=new LinkedList<Device>();
						while (itr.hasNext()) {
							Device device = itr.next();
							// 满足条件的 名字存放进列表
							if (isAVTransportDevice(device)) {
								dDevice.add(device);
								list.add(device.getDetails().getFriendlyName());
							}
						}
						// 未满足条件的设备时 提示并返回
						if (list.size() <= 0) {
							MessageBox.DefineDialog defDlg = MessageBox.showSimpleInfo(mActivity,
									mActivity.getString(R.string.nfc_toast_prompt),
									mActivity.getString(R.string.no_device));
							defDlg.setRightButtonLst(mActivity.getString(R.string.Okay), null);
							defDlg.show();
							return;
						}
						// 提示框
						DevicePopup.showMenu(FileLister.getInstance(), list,dDevice);
					}
				}
			}
		};
		BackgroudTask gotoTask = new BackgroudTask(cb);
		gotoTask.start(mActivity);
		gotoTask.setText(mActivity.getString(R.string.searching), mActivity);
	}

	public static ControlPoint cPoint = null;
	public static AndroidUpnpService aUService = null;

	public static ControlPoint getPoint() {
		return cPoint;
	}

	public static AndroidUpnpService getUService() {
		return aUService;
	}

	/**
	 * 判断是否是AVTransport类型的设备
	 */
	private static boolean isAVTransportDevice(Device hdevice) {
		// Matches on the bare type name only, so any namespace or version of AVTransport
		// qualifies.
		Device<?, ?, ?> device = hdevice;
		boolean isAVTransport = false;
		ServiceType[] types = device.findServiceTypes();
		for (ServiceType type : types) {
			if (type.getType().equals(serviceType)) {
				isAVTransport = true;
				break;
			}
		}
		return isAVTransport;
	}

	/**
	 * Uses the same match as isAVTransportDevice but returns the first matching ServiceType, or
	 * null, for use in findService.
	 */
	private static ServiceType getDeviceType(Device hdevice) {
		Device<?, ?, ?> device = hdevice;
		ServiceType result = null;
		ServiceType[] types = device.findServiceTypes();
		for (ServiceType type : types) {
			if (type.getType().equals(serviceType)) {
				result = type;
				break;
			}
		}
		return result;
	}

	/**
	 * The static deviceList holds the devices of the most recent popup, and the index given to
	 * onClick refers to that list.
	 */
	static class DevicePopup implements FePopuMenuListener {
		private DevicePopup() {
		}

		static List<Device> deviceList;

		static void showMenu(Context context, List<String> list, List<Device> collection) {
			deviceList=collection;
			FePopupMenu dlg = new FePopupMenu(context, list, context.getString(R.string.dlna_play));
			dlg.registerOnClickListener(new DevicePopup());
			dlg.popupShow();
		}

		@Override
		public void onClick(int which, Context context) {
			// 获取当前选择服务
			final Device hdevice = deviceList.get(which);
			// which is the popup row, aligned with deviceList by showDevice.
			ServiceType type = getDeviceType(hdevice);
			try {
				if (type != null) {
					Service service = hdevice.findService(type);
					// The cast needs a remote service; any exception thrown here or below is
					// caught and printed.
					final RemoteService rervice = ((RemoteService) service);
					// The renderer fetches the file from this address served by the local
					// MediaServer.
					String addr = dlna_resource.getDlnaAddr(MediaServer.getAddress(), file.getPath());
					// Sent as the metadata when the path has no entry in mediaDb.
					String metaData = "NO METADATA";
					String path = file.getPath();
					if (MediaServer.mediaDb.containsKey(path)) {//之前的media(metadata)存在
						MediaInfo mediaInfo = MediaServer.mediaDb.get(path);

						metaData=getMetaData(mediaInfo, addr);
					}

					// 设置播放地址成功后再开始播放
					SetAVTransportURI setUrlActionCallback = new SetAVTransportURI(rervice, addr, metaData) {
						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

						}

						@Override
						public void success(ActionInvocation invocation) {
							super.success(invocation);
							Play playCallback = new Play(rervice) {
								@Override
								public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
								}
							};
							cPoint.execute(playCallback);
						}

					};
					// Cling runs the action asynchronously, so success and failure are called
					// later, after onClick returns.
					cPoint.execute(setUrlActionCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
