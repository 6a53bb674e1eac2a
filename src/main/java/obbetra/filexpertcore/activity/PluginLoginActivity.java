/*
 * Minimal screen that runs the shared activity setup on creation and finishes itself when back is
 * pressed.
 */
package obbetra.filexpertcore.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import obbetra.filexpertcore.utils.CommonUtils;

public class PluginLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.setupActivity(this);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }
    
}
