package obbetra.filexpert.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the WeChat Pay result for the product named by "product_id_key". WeChat is not part
 * of this build (its SDK is a stand-in that sends no request), so no result ever arrives: the
 * screen closes at once and nothing is bought.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
