/*
 * Toolbar screen that hosts the cloud storage size fragment and can open the purchase screen.
 */
package obbetra.filexpert.activity.gcloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.purchase.PurchaseActivity;
import obbetra.filexpert.activity.toolbarActivity.ToolbarActivityBase;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;

public class GcloudSizeAnalysisActivity extends ToolbarActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.gcloud_size_title);
    }

    @Override
    public ToolbarFragmentBase createFragment() {
        // Kept in the inherited fragment field as well as returned.
        fragment = new GcloudSizeAnalysisFragment();
        return fragment;
    }

    /**
     * Takes a View so it matches the signature Android requires for onClick handlers declared in
     * layouts.
     */
    public void goPurchase(View view) {
        startActivity(new Intent(this, PurchaseActivity.class));
    }

}
