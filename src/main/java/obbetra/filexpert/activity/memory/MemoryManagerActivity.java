/*
 * Shows and edits the six lowmemorykiller minfree values kept in a kernel parameter file. On
 * create it reads the comma-separated file, directly when it can be opened and otherwise through a
 * root shell cat. Each value is shown divided by 256 in a text view and a seek bar. Dragging a
 * seek bar changes only its text view, and the four preset buttons copy a row of the presets table
 * into memoryLimits and the controls. writeMinfree echoes a string into the file through the root
 * shell, and onDestroy may apply pendingValue to the file as a permission mode.
 */
package obbetra.filexpert.activity.memory;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import valvolio.Gfile.GFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import obbetra.filexpert.R;
import obbetra.filexpert.contentprovider.root.RootShell;

public class MemoryManagerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {


    /**
     * Each text view shows its seek bar's value, and onProgressChanged keeps the two in step.
     */
    TextView foregroundSizeView, visibleSizeView, secondarySizeView, hiddenSizeView, contentSizeView, emptySizeView;

    /**
     * Raw values in file order, mapped to the foreground, visible, secondary, hidden, content
     * provider and empty controls by index 0 to 5.
     */
    int[] memoryLimits = new int[6];
    private SeekBar foregroundSeekBar, visibleSeekBar,
            secondarySeekBar, hiddenSeekBar, contentSeekBar, emptySeekBar;
    private Button applyButton;

    /**
     * Four rows of six values, one row per preset button, in the same order as memoryLimits.
     */
    private final int presets[][] = {
            {8, 12, 16, 24, 28, 32},
            {6, 8, 16, 80, 90, 100},
            {6, 8, 16, 20, 60, 100},
            {6, 8, 16, 24, 32, 48}
    };

    private int[] thresholds = new int[]{25, 30, 40, 150, 160, 200};

    private boolean pendingWrite = false;
    private String pendingValue = null;

    /**
     * Write for owner and group, plus read for others. readMinfreeViaRoot sets this only while
     * running cat.
     */
    private final String writableMode = "-w--w-r--";
    /**
     * Takes away read access for others; readMinfreeViaRoot sets this again after its cat.
     */
    private final String readOnlyMode = "-w--w----";

    /**
     * Used both to open the file for a direct read and inside the root shell commands.
     */
    private String minfreePath = "/sys/module/lowmemorykiller/parameters/minfree";
    private File minfreeFile = GFile.fromPath(minfreePath);

    private TextView[] presetButtons = new TextView[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // leave fullscreen mode
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.memorymgr);

        foregroundSizeView = (TextView) findViewById(R.id.tv_foreground_size);
        visibleSizeView = (TextView) findViewById(R.id.tv_visible_size);
        secondarySizeView = (TextView) findViewById(R.id.tv_secondary_size);
        hiddenSizeView = (TextView) findViewById(R.id.tv_hidden_size);
        contentSizeView = (TextView) findViewById(R.id.tv_content_size);
        emptySizeView = (TextView) findViewById(R.id.tv_empty_size);

        foregroundSeekBar = (SeekBar) findViewById(R.id.seekbar_foreground);
        visibleSeekBar = (SeekBar) findViewById(R.id.seekbar_visible);
        secondarySeekBar = (SeekBar) findViewById(R.id.seekbar_secondary);
        hiddenSeekBar = (SeekBar) findViewById(R.id.seekbar_hidden);
        contentSeekBar = (SeekBar) findViewById(R.id.seekbar_contentprovider);
        emptySeekBar = (SeekBar) findViewById(R.id.seekbar_empty);

        presetButtons[0] = (TextView) findViewById(R.id.btn_rb1);
        presetButtons[1] = (TextView) findViewById(R.id.btn_rb2);
        presetButtons[2] = (TextView) findViewById(R.id.btn_rb3);
        presetButtons[3] = (TextView) findViewById(R.id.btn_rb4);
        applyButton = (Button) findViewById(R.id.applybutton);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitle(R.string.memorymanager);
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationOnClickListener(new BackNavigationListener(this));
        }

        // Values are loaded before setupListeners runs, so these first setProgress calls reach no
        // listener.
        updateDisplayValues();

        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume and pause lifecycle events to AppsFlyerLib.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasItem = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
          hasItem = super.onOptionsItemSelected(item);
        }
        return hasItem;
    }

    private void updateDisplayValues() {

        // A null result, from an unreadable file or a malformed value, leaves all six limits at
        // zero.
        memoryLimits = readMinfree();
        if (memoryLimits == null) {
            memoryLimits = new int[6];
        }

        // convert the values to UI representation  
        foregroundSizeView.setText("" + memoryLimits[0] / 256);
        visibleSizeView.setText("" + memoryLimits[1] / 256);
        secondarySizeView.setText("" + memoryLimits[2] / 256);
        hiddenSizeView.setText("" + memoryLimits[3] / 256);
        contentSizeView.setText("" + memoryLimits[4] / 256);
        emptySizeView.setText("" + memoryLimits[5] / 256);
        // convert the values to UI representation  
        foregroundSeekBar.setProgress(memoryLimits[0] / 256);
        visibleSeekBar.setProgress(memoryLimits[1] / 256);
        secondarySeekBar.setProgress(memoryLimits[2] / 256);
        hiddenSeekBar.setProgress(memoryLimits[3] / 256);
        contentSeekBar.setProgress(memoryLimits[4] / 256);
        emptySeekBar.setProgress(memoryLimits[5] / 256);

    }

    private int[] readMinfree() {
        String readValue = "";
        FileReader fr = null;

        try {
            // 如果有权限则直接 读取 文件  
            fr = new FileReader(minfreeFile);
            BufferedReader br = new BufferedReader(fr);

            String s = "";
            StringBuilder sb = new StringBuilder();
            // Lines are trimmed and joined with nothing between them, so a single line such as
            // "1,2,3,4,5,6" comes through as one string.
            while (s != null) {
                s = br.readLine();
                if (s != null) {
                    sb.append(s.trim());
                } else {
                    break;
                }
            }

            br.close();
            readValue = sb.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // fr stays null only when opening the file failed. A read error after opening leaves fr
        // set and readValue empty, so the root read is skipped and parsing then fails.
        if (null == fr) {
            // 如果没有权限 没法读, 或者获取root权限 直接读取  
            readValue = readMinfreeViaRoot();
        }

        int[] thresholds2 = null;

        try {
            // Only the first six tokens are parsed and extra tokens are ignored. Fewer tokens, a
            // non-number or a null readValue from the root read throws into the catch, and the
            // method returns null.
            String[] toks = readValue.split(",");

            // sizes from threshold file  
            thresholds2 = new int[6];
            for (int i = 0; i < 6; i++) {
                thresholds2[i] = Integer.valueOf(toks[i].trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            thresholds2 = null;
        }

        return thresholds2;
    }

    /**
     * index must be 0 to 3. The preset numbers are stored in memoryLimits and shown on both the
     * text views and the seek bars exactly as they appear in the table.
     */
    private void applyPreset(int index) {

        if (memoryLimits == null) {
            memoryLimits = new int[6];
        }

        memoryLimits[0] = presets[index][0];
        memoryLimits[1] = presets[index][1];
        memoryLimits[2] = presets[index][2];
        memoryLimits[3] = presets[index][3];
        memoryLimits[4] = presets[index][4];
        memoryLimits[5] = presets[index][5];

        // convert the values to UI representation  
        foregroundSizeView.setText("" + presets[index][0]);
        visibleSizeView.setText("" + presets[index][1]);
        secondarySizeView.setText("" + presets[index][2]);
        hiddenSizeView.setText("" + presets[index][3]);
        contentSizeView.setText("" + presets[index][4]);
        emptySizeView.setText("" + presets[index][5]);
        // convert the values to UI representation  
        foregroundSeekBar.setProgress(presets[index][0]);
        visibleSeekBar.setProgress(presets[index][1]);
        secondarySeekBar.setProgress(presets[index][2]);
        hiddenSeekBar.setProgress(presets[index][3]);
        contentSeekBar.setProgress(presets[index][4]);
        emptySeekBar.setProgress(presets[index][5]);

    }

    /** 
     * Create listeners for changes on the seekbar controls
     */
    private void setupListeners() {
        presetButtons[0].setOnClickListener(new PresetOneClickListener(this));
        presetButtons[1].setOnClickListener(new PresetTwoClickListener(this));
        presetButtons[2].setOnClickListener(new PresetThreeClickListener(this));
        presetButtons[3].setOnClickListener(new PresetFourClickListener(this));
        applyButton.setOnClickListener(new ApplyClickListener(this));

        // This activity is the single listener for all six seek bars, and onProgressChanged tells
        // them apart by view id.
        foregroundSeekBar.setOnSeekBarChangeListener(this);
        visibleSeekBar.setOnSeekBarChangeListener(this);
        secondarySeekBar.setOnSeekBarChangeListener(this);
        hiddenSeekBar.setOnSeekBarChangeListener(this);
        contentSeekBar.setOnSeekBarChangeListener(this);
        emptySeekBar.setOnSeekBarChangeListener(this);

    }

    public boolean writeMinfree(String minfree) {
        // For a minfree value of 1,2,3 the command is: echo
        // "1,2,3">/sys/module/lowmemorykiller/parameters/minfree. The root shell's boolean result
        // is returned as it is.
        String command = "echo \"" + minfree + "\">" + minfreePath;
        boolean couldWrite = RootShell.runCommand(command);

        return couldWrite;
    }

    public String readMinfreeViaRoot() {
        // Permissions are opened before the cat and set back to readOnlyMode afterwards. An
        // IOException from the command is caught first, so the reset still runs.
        RootShell.setPermissions(minfreeFile, writableMode);
        String command = "cat " + minfreePath;
        String response = null;
        try {
            // Stays null when the command throws an IOException, which makes readMinfree return
            // null.
            response = RootShell.runCommandForOutput(command);
        } catch (IOException e) {
            e.printStackTrace();
        }

        RootShell.setPermissions(minfreeFile, readOnlyMode);

        return response;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean touchedByUser) {
        // Shows the raw progress value, which is the raw value divided by 256 when the seek bar
        // was set from the file. The text updates for user drags and for setProgress calls alike.
        switch (seekbar.getId()) {
            case R.id.seekbar_foreground:
                foregroundSizeView.setText("" + progress);
                break;

            case R.id.seekbar_visible:
                visibleSizeView.setText("" + progress);
                break;

            case R.id.seekbar_secondary:
                secondarySizeView.setText("" + progress);
                break;

            case R.id.seekbar_hidden:
                hiddenSizeView.setText("" + progress);

                break;

            case R.id.seekbar_contentprovider:
                contentSizeView.setText("" + progress);
                break;

            case R.id.seekbar_empty:
                emptySizeView.setText("" + progress);
                break;
        }
    }

    /**
     * No action is taken when a drag starts or ends, because onProgressChanged already updates the
     * text as the value changes.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pendingValue is passed as a permission mode for the file, not written into it.
        if (pendingWrite && !TextUtils.isEmpty(pendingValue)) {
            RootShell.setPermissions(minfreeFile, pendingValue);
        }


    }


}
