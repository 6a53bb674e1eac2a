/*
 * Handles USB device detach broadcasts by updating the UI for the cached USB root path. A
 * synchronous RxJava chain looks up the storage entry for that path, shows the path in the bottom
 * bar, and repoints or refreshes the entry's fragment. It then clears the USB root path, and below
 * API 23 also the session token. One second later it sends a drawer event. Nothing happens when no
 * entry matches the cached path.
 */
package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.orhanobut.logger.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.session.SessionHolder;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;

public class UsbReceiver extends BroadcastReceiver {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UsbReceiver instance;

	public static UsbReceiver getInstance() {
		if (instance == null) {
			instance = new UsbReceiver();
		}
		return instance;
	}

	private void handleDeviceDetached() {

		Observable.just(VolumeManager.getInstance().getCachedUsbRootPath())
				.map(new Func1<String, AccountInfo>() {

					@Override
					public AccountInfo call(String usbRootPath) {

						Logger.e("removeUsbDevice path = " + usbRootPath);
						return ModelRegistry.findItemByPath(
								512, usbRootPath);
					}
				}).filter(new Func1<AccountInfo, Boolean>() {

					@Override
					public Boolean call(AccountInfo info) {

						if (info != null) {
							return true;
						} else {
							return false;
						}
					}
				}).map(new Func1<AccountInfo, Boolean>() {
					@Override
					public Boolean call(AccountInfo info) {

						// The cached path is read here and in the parent path below, before
						// setUsbRootPath(null) clears it; moving the clear earlier would lose it.
						UiEvents.showBottomChildPath(VolumeManager.getInstance().getCachedUsbRootPath());

						AccountInfo rootInfo = ModelRegistry.getRootItem();
						if ((rootInfo != null) && (info.getIndex() > 0)) {
							UiEvents.refreshFragmentPaths(info.getSlot(), info.getIndex(),
									rootInfo.getSlot(), rootInfo.getIndex(),
									rootInfo.getNameRes(),
									FileUtils.getParentPath(VolumeManager.getInstance().getCachedUsbRootPath()));
						} else {
							UiEvents.refreshFragmentForData(info.getSlot(), info.getIndex());
						}

						VolumeManager.getInstance().setUsbRootPath(null);

						// Matches MediaReceiver, which below API 23 only clears the session token
						// on unmount without refreshing anything.
						if (AppInfoUtils.isBelowApi23()) {
							SessionHolder.setSessionToken(null);
						}

						return true;
					}
				}).delay(1, TimeUnit.SECONDS).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
                UiEvents.controlLeftDrawerFour(512);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
			UsbDevice device = (UsbDevice) intent
					.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// A detach broadcast without a device extra is ignored; the device itself is not used
			// further, since the cached path identifies the volume.
			if (null != device)
				handleDeviceDetached();
		}
	}
}
