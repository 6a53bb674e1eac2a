/*
 * Handles the broadcast that carries the access-token step of a cloud login. A worker thread
 * requests the token while the receiving thread spins on a shared AtomicBoolean until that request
 * finishes. If the session is then authenticated, its token is saved. A second thread sends the
 * uuid and account user name to the network server manager, updates its cache and refreshes the
 * file lister, while the receiver opens the root directory right away.
 */
package obbetra.filexpert.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sybedor.openapi.exception.SybedorAuthExpiredException;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.exception.SybedorIOException;
import com.sybedor.openapi.exception.SybedorServerException;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.dataprovider.cloud.kdrive.KDriverUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;

public class AcessTokenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		//如果是ACESS_TOKEN这个action,此次接收到的广播目的是获取access_token
		if (intent.getAction().equals("obbetra.filexpert.action.ACESS_TOKEN")) {
			System.out.println("收到广播，开始执行第三步，获取access_token");
			// The worker sets this flag once accessToken() returns or a SybedorException has been
			// handled, which ends the wait loop below.
			final AtomicBoolean accountInfofinished = new AtomicBoolean(false);
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						KDriverUtil.api.accessToken();
					} catch (SybedorException e) {
						// Any Sybedor failure drops the session auth, so isAuth() below is false
						// and no token is saved.
						KDriverUtil.api.getSession().unAuth();
					}
					accountInfofinished.set(true);
				}
			}.start();
			// 等待获取access_token的线程结束
			while (accountInfofinished.get() == false) {
			}
			//保存
			if (KDriverUtil.api.getSession().isAuth()) {
				KDriverUtil.saveAuthToken(KDriverUtil.api.getSession().token);
			}
			//与服务器交互，更新远端的uuid和userName
			new Thread(new Runnable() {
				public void run() {
					try {
						// The three calls run in order, and any of the caught exceptions skips
						// whatever is left of them.
						NetworkServerMgr.getInstance(context).update(KDriverUtil.uuid, KDriverUtil.api.accountInfo().user_name);
						NetworkServerMgr.getInstance(context).updateCache();
						FileLister.getInstance().refresh();
					} catch (SybedorIOException e) {
						e.printStackTrace();
					} catch (SybedorServerException e) {
						e.printStackTrace();
					} catch (SybedorAuthExpiredException e) {
						e.printStackTrace();
					}
				}
			}).start();
			//进入云端中
			FileLister.getInstance().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 28);
		}
	}

}
