/*
 * Sends one file to a nearby Bluetooth device over OBEX. showMenu either asks the system to turn
 * Bluetooth on, or starts a background thread that shows a wait dialog and blocks in
 * search4AvailableBtDevices until device discovery finishes. It then lists the discovered device
 * names in a dialog. Picking a name starts another thread that searches that device for the push
 * service, waits on a SyncTask until the search ends, and then streams the file with an OBEX PUT
 * while a notification shows progress. Static fields hold the dialog, the name list, the search
 * result and the connection URL, so they are shared by every instance and search.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.valvolio.java.L;
import com.valvolio.java.task.SyncTask;
import com.valvolio.quicksend.ProgressListenerInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.bluetooth.RemoteDeviceDiscovery;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.notificationbar.NotificationProgress;
import obbetra.filexpert.util.ArrayListToArray;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.VfsFileOperator;

public class BtDeviceSelectListeners {
	private FileLister mLister;
	private FeLogicFile file;
	/**
	 * Set by the service-search callback and read after the waiting thread resumes; it is reset at
	 * the start of each service search so an earlier success does not carry over.
	 */
	private static boolean serviceFound = false;
	/**
	 * Connection URL of the first service record found by the latest service search;
	 * sendFileViaOBEX opens it, so it must be set before a send starts.
	 */
	private static String url = null;
	/**
	 * Wait dialog created by alertWait; after discovery, results are shown only while this dialog
	 * is still showing.
	 */
	static AlertDialog mAlertDialog;
	/**
	 * Device names shown in the chooser, in the map's key iteration order; the clicked index is
	 * looked up in this same list, so the list must not change between showing and clicking.
	 */
	static ArrayList<CharSequence> names = new ArrayList<CharSequence>();
	/**
	 * Holds the file passed to showMenu when Bluetooth was off; nothing else in this file sets it.
	 */
	public static FeLogicFile target = null;
	/**
	 * Incremented before each send, so every transfer gets its own notification id; the
	 * PendingIntent request codes are derived from it as id and id*2.
	 */
	private static int notificationId = 2222;

	public static void showMenu(final FileLister lister,
			final FeLogicFile target) {
		// getDefaultAdapter returns null on hardware without Bluetooth, and then the method does
		// nothing.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			// Bluetooth is off: the system enable screen is started with request code 297, and its
			// result goes back to the lister activity instead of starting a search here.
			if (!mBluetoothAdapter.isEnabled()) {
				BtDeviceSelectListeners.target = target;
				lister.startActivityForResult(new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE),
						297);
			} else {
				// Cleared before each search so names from an earlier run do not appear in the new
				// list.
				names.clear();
				// Discovery blocks until it finishes, so it runs off the UI thread.
				new Thread() {
					@Override
					public void run() {
						try {
							final BtDeviceSelectListeners listener = new BtDeviceSelectListeners(
									target, lister);
							// Returns only after the discovery thread has joined, leaving results
							// in RemoteDeviceDiscovery.devicesDiscovered.
							listener.search4AvailableBtDevices();
							// When the wait dialog is null or already dismissed, the results are
							// dropped and no list or toast appears.
							if (mAlertDialog != null
									&& mAlertDialog.isShowing()) {
								Map<String, RemoteDevice> devicesDiscovered = RemoteDeviceDiscovery.devicesDiscovered;
								if (!devicesDiscovered.isEmpty()
										&& devicesDiscovered != null) {
									Set<String> keys = devicesDiscovered
											.keySet();
									Iterator<String> iterator = keys.iterator();
									while (iterator.hasNext()) {
										names.add(iterator.next());
									}
									// Dialogs may only be touched on the UI thread, so the wait
									// dialog is swapped for the chooser there.
									lister.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mAlertDialog != null
													&& mAlertDialog
															.isShowing())
												mAlertDialog.dismiss();
											// which is the index of the clicked item, and it
											// matches names because the items array is built from
											// that list.
											DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													listener.onMenuClick(
															lister, names,
															which);
												}
											};
											new AlertDialog.Builder(lister)
													.setTitle(
															R.string.finded_bluetooth)
													.setItems(
															ArrayListToArray
																	.toArray(names),
															onClickListener)
													.show();
										}
									});
								} else {
									// No devices found: the wait dialog is closed and a toast is
									// shown instead of a chooser.
									lister.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mAlertDialog != null
													&& mAlertDialog
															.isShowing())
												mAlertDialog.dismiss();
											FeUtil.showToast(lister,
													R.string.not_found_bluetooth);
										}
									});
								}
							}
						} catch (Exception e) {
							// Any failure is only logged with its message.
							L.d("BtDeviceSelectListeners", e.getMessage());
						}
					}
				}.start();
			}
		}
	}

	public BtDeviceSelectListeners(FeLogicFile file, FileLister lister) {
		this.mLister = lister;
		this.file = file;
	}

	/**
	 * Maps the chosen name back to its RemoteDevice through the discovery map, then searches it on
	 * a new thread because the service search blocks. Any exception, including a name with no
	 * device, ends in a search-failure toast.
	 */
	public void onMenuClick(final Context context,
			final ArrayList<CharSequence> menuItems, final int which) {
		new Thread() {
			@Override
			public void run() {
				try {
					search4ObexFileTransferService(RemoteDeviceDiscovery.devicesDiscovered
							.get(menuItems.get(which)));
				} catch (Exception e) {
					FeUtil.showToastSafeWay(R.string.search_obexftp_exception);
				}
			}
		}.start();
	}

	/**
	 * Posts dialog creation to the UI thread and returns at once, so mAlertDialog is assigned some
	 * time after this call rather than during it.
	 */
	private void alertWait() {
		mLister.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) mLister
						.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.searchwait, null);
				TextView tv = (TextView) v.findViewById(R.id.wait_progresstext);
				tv.setText(R.string.searching_bluetooth);
				AlertDialog.Builder builder = new AlertDialog.Builder(mLister)
						.setTitle(R.string.wait_title).setView(v);
				mAlertDialog = builder.create();
				mAlertDialog.show();
			}
		});
	}

	/**
	 * Shows the wait dialog, runs RemoteDeviceDiscovery.performSearch on a second thread and joins
	 * it, so the caller blocks until discovery ends. Search exceptions end that thread quietly,
	 * and an interrupt during the join is ignored.
	 */
	public void search4AvailableBtDevices() throws Exception {
		alertWait();// show the wait dialog while searching
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RemoteDeviceDiscovery
							.performSearch(LocalDevice.getLocalDeviceSafeWay());
				} catch (Exception e) {
					return;
				}
				RemoteDeviceDiscovery.devicesDiscovered.values();
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns false only when no service record arrived; when one did, it sends and returns true,
	 * even if the send then fails, because sendFileViaOBEX handles its own errors.
	 */
	private boolean search4ObexFileTransferService(RemoteDevice rd)
			throws Exception {
		boolean result = true;
		// forget the outcome of any earlier search
		serviceFound = false;
		// The caller waits on this task until serviceSearchCompleted releases it.
		final SyncTask syncTask = new SyncTask();
		// Instantiate an anonymous inner class to receive the search results.
		DiscoveryListener listener = new DiscoveryListener() {
			public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
			}

			public void servicesDiscovered(int transID,
					ServiceRecord[] servRecord) {
				// Only the first record of a batch is used to build the URL.
				serviceFound = true;
				url = servRecord[0].getConnectionURL(
						ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			}

			// Called once the search ends, and it releases the waiting thread whether or not a
			// service was found.
			public void serviceSearchCompleted(int transID, int respCode) {
				syncTask.goOn();
			}

			public void inquiryCompleted(int discType) {
			}
		};
		// search for the OBEX Object Push service
		UUID serviceUUID = new UUID(0x1105);
		// The search matches devices that advertise this UUID.
		UUID[] searchUuidSet = new UUID[] { serviceUUID };
		// Attribute ids requested with each service record.
		int[] attrIDs = new int[] { 0x0100 };
		L.d("FE - SS", "search services on " + rd.getBluetoothAddress() + " "
				+ rd.getFriendlyName(false));
		LocalDevice.getLocalDeviceSafeWay().getDiscoveryAgent()
				.searchServices(attrIDs, searchUuidSet, rd, listener);
		// Blocks until serviceSearchCompleted calls goOn.
		syncTask.waitInCurrentThread();
		if (serviceFound) {
			FeUtil.showToastSafeWay(R.string.send_start);
			sendFileViaOBEX(file);
		} else {
			FeUtil.showToastSafeWay(R.string.cant_send_via_bluetooth);
			result = false;
		}
		return result;
	}

	/**
	 * Opens the file, starts a progress notification sized to the file length, connects to url,
	 * sends a PUT with name, type and length headers, and copies the data through a
	 * progress-reporting stream. Any exception cancels the notification and shows a toast with its
	 * message, and the finally block closes every stream and the session that was opened.
	 */
	private void sendFileViaOBEX(FeLogicFile file) {
		String name = file.getName();
		ClientSession clientSession = null;
		Operation putOperation = null;
		OutputStream os = null;
		InputStream in = null;
		NotificationProgress notification = null;
		try {
			in = file.getInputStream();
			long length = file.length();
			// Incremented before use, so the first transfer gets 2223.
			++notificationId;// for notification

			FileLister fe = FileLister.getInstance();
			String sendFile = fe.getString(R.string.send);
			notification = new NotificationProgress(notificationId,
					R.drawable.img_bt_notification, sendFile + "  "
							+ file.getName(), "", PendingIntent.getActivity(fe,
							notificationId, new Intent(),
							PendingIntent.FLAG_UPDATE_CURRENT),
					PendingIntent.getActivity(fe, notificationId * 2,
							new Intent(), PendingIntent.FLAG_UPDATE_CURRENT),
					fe);
			// The notification's maximum is the byte length, so progress is reported against the
			// whole file.
			notification.setMaxLength(length);
			notification.setNeedAlwaysShow(true);
			notification.startNotification();

			// Reads through this wrapper report progress to the notification as the PUT consumes
			// bytes.
			ProgressListenerInputStream progressListenerInputStream = new ProgressListenerInputStream(
					length, in, notification);

			clientSession = (ClientSession) Connector.open(url);
			// A connect reply other than OK cancels the notification and returns early; the
			// finally block still closes the input and the session.
			if (clientSession.connect(null).getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
				L.d("FE - Client", "Failed to connect");
				notification.cancelNotification();
				FeUtil.showToastSafeWay(R.string.send_via_bluetooth_failed);
				return;
			}
			HeaderSet hsOperation = clientSession.createHeaderSet();
			hsOperation.setHeader(HeaderSet.NAME, name);
			hsOperation.setHeader(HeaderSet.TYPE,
					FileOperator.getContentType(file));
			hsOperation.setHeader(HeaderSet.LENGTH, file.length());

			// Create PUT Operation
			putOperation = clientSession.put(hsOperation);

			// Send the file contents to the server
			os = putOperation.openOutputStream();
			// Copies the whole wrapped input into the PUT stream, passing 4096 as the last
			// argument.
			FeUtil.moveInputToOutput(progressListenerInputStream, os, 4096);
			// After the copy, the progress bar is reset and the text is changed to the success
			// message, and the notification is kept rather than cancelled.
			notification.changeProgress(0, 0);
			String successSend = FileLister.getInstance().getString(
					R.string.send_successful);
			notification.changeContextText(successSend);
			FeUtil.showToastSafeWay(R.string.send_successful);
		} catch (Exception e) {
			if (notification != null) {
				notification.cancelNotification();
			}
			// The error toast is built only while the lister instance exists, because the message
			// text comes from its resources.
			if (FileLister.getInstance() != null)
				FeUtil.showToastSafeWay(FileLister.getInstance().getString(
						R.string.send_via_bluetooth_failed)
						+ " : " + e.getMessage());
		} finally {
			// Resources are closed in reverse order of their use: output stream, input, PUT
			// operation, then disconnect and close the session; each step catches its own
			// IOException so the later ones still run.
			if (os != null)
				VfsFileOperator.closeIO(os);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (putOperation != null) {
				try {
					putOperation.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (clientSession != null) {
				try {
					clientSession.disconnect(null);
					clientSession.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
