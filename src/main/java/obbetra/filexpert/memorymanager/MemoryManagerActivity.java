/*
 * Reads the kernel low-memory-killer minfree thresholds from sysfs and shows them in six fields,
 * each value divided by 256. It also writes edited values back through a root shell. onCreate
 * binds the views, fills the fields from the file, then attaches the click listeners. Four preset
 * buttons overwrite the fields with rows of a fixed table. The apply button multiplies each field
 * by 256, joins the six values with commas and echoes them into the same file, storing them in
 * currentSetting along the way.
 */
package obbetra.filexpert.memorymanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.R;

public class MemoryManagerActivity extends Activity {
	private EditText foregroundEditText;
	private EditText emptyEditText;
	private EditText contentProviderEditText;
	private EditText secondaryEditText;
	private EditText hiddenEditText;
	private EditText visibleEditText;
	/**
	 * Six raw minfree values in file order: foreground, visible, secondary, hidden, content
	 * provider, empty. Replaced by the parsed array when the file reads successfully; otherwise it
	 * stays all zeros until an apply fills it.
	 */
	private int[] currentSetting = new int[6];
	/**
	 * One row per mode button, with columns in the same order as currentSetting. Values are
	 * already in the field scale (divided by 256), so mode 0's foreground 8 is written to the file
	 * as 2048.
	 */
	private final int[][] memorySetting = { { 8, 12, 16, 24, 28, 32 },
			{ 6, 8, 16, 80, 90, 100 }, { 6, 8, 16, 20, 60, 100 },
			{ 6, 8, 16, 24, 32, 48 } };
	/**
	 * Only read through this field; saveSettings writes to the same path given as a literal.
	 */
	private File minFreeFile = new File(
			"/sys/module/lowmemorykiller/parameters/minfree");
	private Button[] modeButton = new Button[4];
	private Button applyButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_manager);
		foregroundEditText = (EditText) findViewById(R.id.foregroundedit);
		emptyEditText = (EditText) findViewById(R.id.emptyedit);
		contentProviderEditText = (EditText) findViewById(R.id.contentprovideredit);
		secondaryEditText = (EditText) findViewById(R.id.secondaryedit);
		hiddenEditText = (EditText) findViewById(R.id.hiddenedit);
		visibleEditText = (EditText) findViewById(R.id.visibleedit);
		modeButton[0] = (Button) findViewById(R.id.rb1);
		modeButton[1] = (Button) findViewById(R.id.rb2);
		modeButton[2] = (Button) findViewById(R.id.rb3);
		modeButton[3] = (Button) findViewById(R.id.rb4);
		applyButton = (Button) findViewById(R.id.applybutton);
		// The fields are filled from the file before the listeners exist, so no preset or apply
		// can run against empty views.
		changeTextFromSystem();
		setViewClickListener();
	}

	private void changeTextFromSystem() {
		int[] settings = getMinFreeFileSetting();
		// The minfree file could not be read; leave the fields empty
		if (settings == null) {
			return;
		}
		currentSetting = settings;
		// Integer division truncates, so a stored 6150 shows as 24 and a later apply writes back
		// 6144.
		foregroundEditText.setText(new StringBuilder().append(
				currentSetting[0] / 256).toString());
		visibleEditText.setText(new StringBuilder().append(
				currentSetting[1] / 256).toString());
		secondaryEditText.setText(new StringBuilder().append(
				currentSetting[2] / 256).toString());
		hiddenEditText.setText(new StringBuilder().append(
				currentSetting[3] / 256).toString());
		contentProviderEditText.setText(new StringBuilder().append(
				currentSetting[4] / 256).toString());
		emptyEditText.setText(new StringBuilder()
				.append(currentSetting[5] / 256).toString());
	}

	/**
	 * Returns null on any exception, such as an unreadable file, fewer than six comma-separated
	 * entries, or a non-numeric entry. Trimmed lines are joined with no separator, so entries
	 * split across lines merge. Entries past the sixth are ignored.
	 */
	private int[] getMinFreeFileSetting() {
		try {
			BufferedReader bf = new BufferedReader(new FileReader(minFreeFile));
			String content = "";
			StringBuilder sb = new StringBuilder();
			while (content != null) {
				content = bf.readLine();
				if (content == null) {
					break;
				}
				sb.append(content.trim());
			}
			bf.close();
			String settingString = sb.toString();
			String[] setting = settingString.split(",");
			int[] retSettings = new int[6];
			for (int i = 0; i < 6; i++) {
				retSettings[i] = Integer.valueOf(setting[i]);
			}
			return retSettings;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Mode is the index of the pressed button (0 to 3) and selects a row of memorySetting. The
	 * fields change, but the file changes only on apply.
	 */
	private void changeMode(int mode) {
		foregroundEditText.setText(new StringBuilder().append(
				memorySetting[mode][0]).toString());
		visibleEditText.setText(new StringBuilder().append(
				memorySetting[mode][1]).toString());
		secondaryEditText.setText(new StringBuilder().append(
				memorySetting[mode][2]).toString());
		hiddenEditText.setText(new StringBuilder().append(
				memorySetting[mode][3]).toString());
		contentProviderEditText.setText(new StringBuilder().append(
				memorySetting[mode][4]).toString());
		emptyEditText.setText(new StringBuilder().append(
				memorySetting[mode][5]).toString());
	}

	private void setViewClickListener() {
		modeButton[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeMode(0);
			}
		});
		modeButton[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeMode(1);
			}
		});
		modeButton[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeMode(2);
			}
		});
		modeButton[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeMode(3);
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Root is checked before any field is parsed, so without root currentSetting and
				// the file stay untouched.
				if (!RootShell.canExecRoot()) {
					Toast.makeText(MemoryManagerActivity.this,
							getResources().getString(R.string.needroot),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Fields show the file's values divided by 256, so each is multiplied back here;
				// 24 becomes 6144. A field that does not parse as an integer stops the apply
				// with the failure message.
				try {
				currentSetting[0] = Integer.valueOf(
						foregroundEditText.getText().toString()).intValue() * 256;
				currentSetting[1] = Integer.valueOf(
						visibleEditText.getText().toString()).intValue() * 256;
				currentSetting[2] = Integer.valueOf(
						secondaryEditText.getText().toString()).intValue() * 256;
				currentSetting[3] = Integer.valueOf(
						hiddenEditText.getText().toString()).intValue() * 256;
				currentSetting[4] = Integer.valueOf(
						contentProviderEditText.getText().toString())
						.intValue() * 256;
				currentSetting[5] = Integer.valueOf(
						emptyEditText.getText().toString()).intValue() * 256;
				} catch (NumberFormatException e) {
					Toast.makeText(MemoryManagerActivity.this,
							getResources().getString(R.string.settingfail),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// With mode 0 applied, the string is "2048,3072,4096,6144,7168,8192".
				String toWriteMinFreeFileString = new StringBuilder()
						.append(currentSetting[0]).append(",")
						.append(currentSetting[1]).append(",")
						.append(currentSetting[2]).append(",")
						.append(currentSetting[3]).append(",")
						.append(currentSetting[4]).append(",")
						.append(currentSetting[5]).toString();
				try {
					if (saveSettings(toWriteMinFreeFileString)) {
						Toast.makeText(
								MemoryManagerActivity.this,
								getResources().getString(R.string.settingsuccess),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MemoryManagerActivity.this,
								getResources().getString(R.string.settingfail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// An exception from saveSettings is only logged, and no toast is shown.
					FeUtil.FeLog("MM", e.toString());
				}
			}
		});
	}

	/**
	 * Wraps the string in double quotes inside an echo redirected onto the minfree file, and
	 * returns whatever RootShell.exec reports for that command.
	 */
	public boolean saveSettings(String toWriteString) {
		String cmd = "echo \"" + toWriteString
				+ "\">/sys/module/lowmemorykiller/parameters/minfree";
		boolean success = RootShell.exec(cmd);
		return success;
	}
}
