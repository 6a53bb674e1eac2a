/*
 * Shows and edits the six thresholds in the kernel lowmemorykiller minfree node, one per process
 * group from foreground to empty. Values are read from the node at start and shown divided by 256.
 * The user can change them by hand or load one of four presets, and they are written back
 * multiplied by 256 as a comma-separated line through a root shell. currentValues is a shared
 * array that the read, preset and apply paths all overwrite, but only the text fields decide what
 * gets written. When the node can't be opened directly, reading falls back to a root cat, with the
 * node's mode opened and closed around it.
 */
package obbetra.filexpert;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.valvolio.files.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.util.CloudAvailability;

/**
 * 
 * 内存管理功能类，设定六种进程组内存阈值
 * 
 */

public class MemoryManagerActivity extends Activity {

	EditText foregroundEdit; // 前台进程组设定栏 Foreground app:
	EditText visibleEdit; // 可见进程组设定栏 Visible app:
	EditText secondaryEdit; // 次要进程组设定栏 Secondary server:

	EditText hiddenEdit; // 隐藏进程组设定栏 Hidden app:
	EditText contentProviderEdit; // 内容提供器进程组设定栏 Content provider:
	EditText emptyEdit; // 空进程组设定栏 Empty app:

	private ActionBar actionBar;
	private Button applyButton; // 应用 按钮

	int currentValues[] = new int[6]; // 六个进程组当前内存阈值
	/**
	 * Four presets of six values each, in field units (before the ×256 applied on write) and in
	 * the same group order as the fields. For example, row 1 writes 80 × 256 = 20480 as the
	 * hidden-app threshold.
	 */
	final private int presetValues[][] = {


			{ 8, 12, 16, 24, 28, 32 },
			{ 6, 8, 16, 80, 90, 100 },
			{ 6, 8, 16, 20, 60, 100 },

			{ 6, 8, 16, 24, 32, 48} }; // 预设了 4种内存策略供选择
	final private String enabledMode="-w--w-rw-"; //打开读写权限
	final private String disabledMode="-w--w----"; //关闭读写权限，仅保留ROOT写权限
	
	private String minfreePath = "/sys/module/lowmemorykiller/parameters/minfree"; //节点路径
	private File minfreeFile = FileUtils.getFile(minfreePath); //操作的文件 minfree文件
	
	private Button rbButtons[] = new Button[4]; // 预设了4种模式供选择
	
	/**
	 * 
	 * 设置预设模式
	 * 
	 */
	private void applyPreset(int index) {
		// Copies preset row index (which must be 0 to 3) into currentValues and the fields.
		// currentValues here holds field units rather than file units, but apply re-reads the
		// fields, so the difference never reaches the node.
		if (currentValues == null)
			currentValues = new int[6];

		currentValues[0] = presetValues[index][0];
		currentValues[1] = presetValues[index][1];
		currentValues[2] = presetValues[index][2];
		currentValues[3] = presetValues[index][3];
		currentValues[4] = presetValues[index][4];
		currentValues[5] = presetValues[index][5];

		foregroundEdit.setText("" + presetValues[index][0]);
		visibleEdit.setText("" + presetValues[index][1]);
		secondaryEdit.setText("" + presetValues[index][2]);

		hiddenEdit.setText("" + presetValues[index][3]);
		contentProviderEdit.setText("" + presetValues[index][4]);
		emptyEdit.setText("" + presetValues[index][5]);

	}

	/**
	 *   显示当前六个进程组内容阈值
	 */
	private void showCurrentValues() {
		currentValues = readMinfreeValues(); //读取当前执行文件中的内容阈值
		if (currentValues == null) {
			currentValues = new int[6];
		}
		// Integer division gives field units. A stored 6144 shows as 24, and 6200 also shows as
		// 24, so applying unchanged fields writes back 6144. After a failed read, all six fields
		// show 0.
		foregroundEdit.setText("" + currentValues[0] / 256);
		visibleEdit.setText("" + currentValues[1] / 256);
		secondaryEdit.setText("" + currentValues[2] / 256);

		hiddenEdit.setText("" + currentValues[3] / 256);
		contentProviderEdit.setText("" + currentValues[4] / 256);
		emptyEdit.setText("" + currentValues[5] / 256);

	}

	/**
	 * 从文件当中读取当前六种进程组阈值
	 */
	private int[] readMinfreeValues() {
		FileReader reader = null;
		int rst[] = null;
		String s = "";
		try {
			reader = new FileReader(minfreeFile);
			BufferedReader br = new BufferedReader(reader);
			s = "";
			StringBuilder sb = new StringBuilder();
			// Lines are trimmed and joined with no separator, so six values split across lines
			// would run together; the parse expects one comma-separated line.
			while (s != null) {
				s = br.readLine();
				if (s == null)
					break;
				sb.append(s.trim());
			}
			br.close();
			s = sb.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			s = "";
		} catch (IOException e) {
			e.printStackTrace();
			s = "";
		}
		// reader stays null only when the FileReader constructor throws, and that case alone
		// switches to the root read. An IOException after opening leaves s empty, so the parse
		// below returns null.
		if (reader == null)
			s = readMinfreeFile();

		// Parses the first six comma-separated entries. Fewer than six entries, a non-number, or a
		// null string from the root read all end in the catch and a null result.
		// "1536,2048,4096,6144,7168,8192" yields those six ints, and any extra entries are
		// ignored.
		try {
			String subs[] = s.split(","); //通过","分割字符串
			rst = new int[6];
			for (int i = 0; i < 6; i++) {
				rst[i] = Integer.valueOf(subs[i].trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			rst = null;
		}

		return rst;
	}

	/**
	 * 绑定按钮事件
	 */
	private void bindListeners() {
		rbButtons[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyPreset(0);
			}
		});
		rbButtons[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyPreset(1);
			}
		});
		rbButtons[2].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyPreset(2);
			}
		});
		rbButtons[3].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyPreset(3);
			}
		});
		applyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Parses all six fields in order. The first empty or non-numeric field stops the
				// apply silently, leaving the node untouched but keeping the entries already
				// parsed into currentValues. Entering 24 stores 6144.
				if (currentValues == null) {
					currentValues = new int[6];
				}
				try {
				currentValues[0] = 256 * Integer.parseInt(foregroundEdit
						.getText().toString()); //应用界面上显示的内容阈值
				currentValues[1] = 256 * Integer.parseInt(visibleEdit.getText()
						.toString());
				currentValues[2] = 256 * Integer.parseInt(secondaryEdit
						.getText().toString());
				currentValues[3] = 256 * Integer.parseInt(hiddenEdit.getText()
						.toString());
				currentValues[4] = 256 * Integer
						.parseInt(contentProviderEdit.getText().toString());
				currentValues[5] = 256 * Integer.parseInt(emptyEdit.getText()
						.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}

				// Builds the node line in group order, for example 2048,3072,4096,6144,7168,8192.
				StringBuilder sb = new StringBuilder();
				sb.append(currentValues[0]).append(",")
						.append(currentValues[1]).append(",")
						.append(currentValues[2]).append(",")
						.append(currentValues[3]).append(",")
						.append(currentValues[4]).append(",")
						.append(currentValues[5]);
				// On success the node is read back, so the fields show what it now holds; on
				// failure only the no-root message appears.
				boolean rst = writeMinfree(sb.toString());//将应用界面上设置好的内容阈值写入执行文件
				if (rst) {
					showCurrentValues(); //显示应用后的阈值
					Toast.makeText(MemoryManagerActivity.this,
							R.string.mempermission, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							MemoryManagerActivity.this,
							getString(R.string.no_root)
									,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}
	
	/**
	 * 读取执行文件中的内容，需要root权限
	 * @return 返回文件内容
	 */
	public String readMinfreeFile() {
		// The mode is set before the cat and restored after it even when the cat fails, because
		// the IOException is caught in between. Returns null in that failure case.
		CloudAvailability.setFileMode(minfreeFile, enabledMode); //打开节点读写权限
		String cmd = "cat " + minfreePath;
		String content = null;
		try {
			content = CloudAvailability.execForOutput(cmd); //获取文件内容
		} catch (IOException e) {
			e.printStackTrace();
		}
		CloudAvailability.setFileMode(minfreeFile, disabledMode);//关闭节点读写权限
		return content;
	}

	/**
	 * 写入minfree节点，需要root权限
	 */
	public boolean writeMinfree(String content) {
		// The apply handler builds content from ints and commas only, so nothing else reaches this
		// shell line from there.
		String cmd = "echo \""+content+"\">"+minfreePath;  //设置新的minfree节点文件内容
		return CloudAvailability.execAsRoot(cmd);	   //获取设置是否希望的标志
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("wangxun")
				&& "amazon".equals("officialwangxun")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 海外版强制横屏
		}
		setContentView(R.layout.memory_manager);
		foregroundEdit = (EditText) findViewById(R.id.foregroundedit);
		emptyEdit = (EditText) findViewById(R.id.emptyedit);
		contentProviderEdit = (EditText) findViewById(R.id.contentprovideredit);
		secondaryEdit = (EditText) findViewById(R.id.secondaryedit);
		hiddenEdit = (EditText) findViewById(R.id.hiddenedit);
		visibleEdit = (EditText) findViewById(R.id.visibleedit);
		rbButtons[0] = (Button) findViewById(R.id.rb1);
		rbButtons[1] = (Button) findViewById(R.id.rb2);
		rbButtons[2] = (Button) findViewById(R.id.rb3);
		rbButtons[3] = (Button) findViewById(R.id.rb4);
		applyButton = (Button) findViewById(R.id.applybutton);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.memorymanager);
		}
		// Fields and buttons are bound above because showCurrentValues and bindListeners
		// dereference them.
		showCurrentValues();
		bindListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
