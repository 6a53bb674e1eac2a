/*
 * Reacts to storage media being mounted or unmounted, using SessionHolder's session token to
 * remember the last mounted path. On mount, it refreshes the matching storage entry's fragment
 * when IconResources.flagEnabled is set, and always records the path. On unmount of the remembered
 * path on API 23 and above, it updates the bottom path bar and fragments, clears the token and,
 * one second later, sends a drawer event. Other unmounts just clear the token.
 */
package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.session.SessionHolder;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;

public class MediaReceiver extends BroadcastReceiver {


	private  void handleMounted(final String path) {
		
		if (IconResources.flagEnabled) {
			
			// Finds the registered entry for this path; when there is none, only the refresh of
			// all fragments runs.
			AccountInfo info = ModelRegistry.findItemByPath(512, path);
			if (info != null) {
				int slot = info.getSlot();
				int index = info.getIndex();
				UiEvents.refreshFragmentRootPath(slot, index, info.getPath());
				UiEvents.refreshFragmentForData(slot, index);
			}
			UiEvents.refreshAllFragments();
			
		}
		
		SessionHolder.setSessionToken(path);
	}

	private void handleUnmounted(String path) {

		final String currPath = SessionHolder.getSessionToken();
		// Nothing remembered, a different volume, or an API level below 23 only clears the token.
		if (TextUtils.isEmpty(currPath) || !currPath.equals(path)
                || AppInfoUtils.isBelowApi23()) {
			SessionHolder.setSessionToken(null);

		} else {

			Observable.just(path).map(new Func1<String, AccountInfo>() {

                @Override
                public AccountInfo call(String s) {
                    return ModelRegistry.findItemByPath(512, s);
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

					UiEvents.showBottomChildPath(SessionHolder.getSessionToken());

					AccountInfo rootInfo = ModelRegistry.getRootItem();
					// When the entry is past index 0 and a root entry exists, the fragment is
					// pointed back at the root's slot and index with the parent of the removed
					// path; otherwise the entry's own data is refreshed.
					if ((rootInfo != null) && (info.getIndex() > 0)) {
						UiEvents.refreshFragmentPaths(info.getSlot(), info.getIndex(),
								rootInfo.getSlot(), rootInfo.getIndex(),
								rootInfo.getNameRes(),
								FileUtils.getParentPath(SessionHolder.getSessionToken()));
					} else {
						UiEvents.refreshFragmentForData(info.getSlot(), info.getIndex());
					}

					SessionHolder.setSessionToken(null);

					return true;

				}
			}).delay(1, TimeUnit.SECONDS).subscribe(new Action1<Boolean>() {

                @Override
                public void call(Boolean aBoolean) {
                    // Runs one second after the refresh because of the delay operator, on the
                    // scheduler that delay uses by default.
                    UiEvents.controlLeftDrawerFour(512);
                }
            }, new Action1<Throwable>() {

                @Override
                public void call(Throwable throwable) {

					throwable.printStackTrace();
				}
			});
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		String sdpath = intent.getDataString();
		String path = sdpath.replace("file://", "");
		
		switch (action) {
		
		case Intent.ACTION_MEDIA_MOUNTED:
			handleMounted(path);
			break;
		
		case Intent.ACTION_MEDIA_UNMOUNTED:
			handleUnmounted(path);
			break;
		default:
			break;
		}
	}
}
