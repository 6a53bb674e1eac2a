/*
 * Opens a file by first getting a local copy of the incoming data string through GFile, then
 * handing that local path to FileOpener. If there is no data string, the copy fails, or the result
 * is null, it shows a failure toast (where one applies) and finishes.
 */
package obbetra.filexpert.activity.compression;

import android.os.Bundle;
import android.widget.Toast;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.quickopen.QuickOpenActivity;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

public class UnRarActivity extends QuickOpenActivity {
    private File extractedFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A null dataString ends the activity early, so the copy is never tried.
            if (dataString == null) {
                Toast.makeText(this, R.string.open_faile, Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                extractedFile = GFile.toLocalFile(dataString, this);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.open_faile, Toast.LENGTH_SHORT).show();
            finish();
        }
        if (extractedFile == null){
            finish();
        } else {
            ArrayList<String> arrayList = new ArrayList<>();
            // The extracted path is wrapped as a local-file content string, which is the form
            // FileOpener.openUris takes.
            arrayList.add(FeContentProviderContractBase.buildLocalFileString(extractedFile.getPath()));
            FileOpener.openUris(UnRarActivity.this,arrayList);
        }
    }
}
