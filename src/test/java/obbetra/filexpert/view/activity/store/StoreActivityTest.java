package obbetra.filexpert.view.activity.store;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.billing.PurchaseData;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store: its plans are priced from the vendor's price list, a plan's buy button starts
 * the Play billing stand-in's purchase flow, which never completes, so the plan stays unpaid;
 * with no signed-in account it starts no purchase and sends the user to sign in first.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Test
    public void buyingAPlanWithoutAnAccountAsksForSignInAndBuysNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("pageType", 1);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();

        store.findViewById(R.id.xm).performClick();

        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlanIsPricedAndItsPurchaseStaysUnpaid() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = ("{\"Data\":[{\"FunName\":\"Personal\",\"ProductId\":\"google_subs_personal_account\","
                    + "\"Price\":\"4.99\",\"DisPrice\":\"0\",\"Traffic\":0}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SettingsStore.getInstance(app).putString("productDataUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            DaoManager.getCacheDao().insertOrReplace(new FolderMapping(null, "Bob", "bob@example.org", "token", "", 0L, 0L, 0L));
            PackageInfo play = new PackageInfo();
            play.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(play);
            PurchaseManager.clearPrices();
            // as the main screen's start-up does
            PurchaseManager.initBilling(app);

            StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().get();
            ((ViewPager) store.findViewById(R.id.xw)).setCurrentItem(1);
            TextView monthly = (TextView) store.findViewById(R.id.xo);
            String price = "USD 4.99" + store.getString(R.string.ui);
            for (int i = 0; i < 400 && !price.equals(monthly.getText().toString()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            assertEquals(price, monthly.getText().toString());

            store.findViewById(R.id.xm).performClick();

            boolean ordered = false;
            for (Object order : PurchaseManager.orders.values()) {
                ordered |= "google_subs_personal_account".equals(((PurchaseData) order).getProductId());
            }
            assertTrue(ordered);
            assertFalse(PreferenceUtils.getBoolean2("gspm", false));
        } finally {
            server.stop(0);
        }
    }
}
