/*
 * A settings row that ties a slip switch to one boolean in SharedPreferences, under a key given
 * through setButtonState. Each time the row's view is bound, onBindView finds the switch, shows
 * the stored value and sets listeners that write changes back through the supplied editor. For the
 * root key and the two silent install and uninstall keys, a change depends on PluginManager
 * reporting plugin 1 as present and usable; if it is not, a PluginDetector dialog is shown
 * instead. setButtonState must run before the first bind, because onBindView reads all three
 * fields it sets.
 */
package obbetra.filexpert.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import obbetra.filexpert.AppSettings;
import obbetra.filexpert.FileGeneralSetting;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.plugin.PluginDetector;
import obbetra.filexpert.plugin.PluginManager;

/**
 * Plain Preference whose layout must hold a MySlipSwitch under android.R.id.checkbox; all switch
 * behaviour is set up at bind time, not in the constructors.
 */
public class MyPreferences extends Preference
{
	/**
	 * Replaced on each bind, so getMySlipSwitch returns null until the row has been bound once.
	 */
	private MySlipSwitch switch_btn;
	private SharedPreferences sprs;
	/**
	 * Every write through this editor is committed at once, so the next read from sprs already
	 * sees the new value.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Names the stored boolean and also picks the default value and whether plugin gating applies.
	 */
	private String flag_key;

	public MyPreferences(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
	}
	
	public MyPreferences(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}
	
	public MyPreferences(Context context)
	{
		super(context);
		
	}
	
	public MySlipSwitch getMySlipSwitch()
	{
		return switch_btn;
	}
	
	/**
	 * The listeners read from sprs right after committing through editor, so a gated toggle only
	 * alternates if the editor writes to these same preferences.
	 */
	public void setButtonState(String strKey,SharedPreferences sprs,SharedPreferences.Editor editor)
	{
		flag_key = strKey;
		this.sprs = sprs;
		this.editor = editor;
	}
	
	@Override
	protected void onBindView(View view)
	{
		// The superclass binds the title and summary first; the cast fails if the layout's
		// checkbox view is not a MySlipSwitch.
		super.onBindView(view);
		// get checkbox and setChecked state.
		switch_btn = (MySlipSwitch) view.findViewById(android.R.id.checkbox);
		// The seven keys named below default to off when nothing is stored, and any other key
		// defaults to on. For example, a key with no stored value that is not in that list is
		// drawn as on.
		if(flag_key.equals("FileExpertEnableRootNew"))
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, false));
		}
		else if(flag_key.equals("AutoAppBackupNewApp"))
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, false));
		}
		else if(flag_key.equals("AutoAppBackupOldApp"))
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, false));
		}
		else if(flag_key.equals("FileExpertSlientInstallApkNew"))
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, false));
		}
		else if(flag_key.equals("FileExpertSlientUninstallApkNew"))
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, false));
		}
		else if(flag_key.equals("FileExpertShowAllApp"))
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, false));
		}
		else if(flag_key.equals("FileExpertShowHiddenDirs"))
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, false));
		}
		else
		{
			switch_btn.setSwitchState(sprs.getBoolean(flag_key, true));
		}
		
		/*如果没有安装Plugin, 则点击开关的效果与onSwitched效果一样, 但是不能改变Switch Button本身
		 * 一定要最开始就setOnTouchListener, 否则会触发onSwitched事件
		 */
		
		if(flag_key.equals("FileExpertEnableRootNew"))
		{
			// The touch listener is only added if plugin 1 is missing or unusable at bind time; a
			// later change in plugin state takes effect on the next bind.
			if(!PluginManager.hasPlugin(1) ||
					!PluginManager.isPluginUseable(1))
			{
				switch_btn.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Only ACTION_DOWN does anything, so one tap runs this logic once, on the
						// press rather than the release.
						switch(event.getAction())
						{
						// touch event
						case MotionEvent.ACTION_DOWN:
						{
							// The choice rests on the stored value, not on how the switch is
							// drawn.
							boolean b_switch_on = sprs.getBoolean(flag_key, false);
							if (b_switch_on == true)
							{
								// Turning root off always goes through: the flag is cleared and
								// root disabled first, then the dialog is shown, so the user ends
								// with root off.
								if (!PluginManager.hasPlugin(1))
								{
									switch_btn.updateSwitchState(false);
									editor.putBoolean(flag_key, false).commit();
									// disable root
									RootShell.enableRoot(false);
									PluginDetector.showNeedPluginDialog(FileGeneralSetting.getInstance(),
											1);
								}
								else if(!PluginManager.isPluginUseable(1))
								{
									switch_btn.updateSwitchState(false);
									editor.putBoolean(flag_key, false).commit();
									// disable root
									RootShell.enableRoot(false);
									PluginDetector.showPluginIllegalDialog(FileGeneralSetting.getInstance(),
											1);
								}
								else
								{
									// 此处不会运行
									switch_btn.updateSwitchState(false);
									editor.putBoolean(flag_key, false).commit();
									// disable root
									RootShell.enableRoot(false);
								}
							}
							else
							{
								// While the flag is off, nothing is written here; only a dialog
								// opens, so the switch stays off.
								if (!PluginManager.hasPlugin(1))
								{
									PluginDetector.showNeedPluginDialog(FileGeneralSetting.getInstance(),
											1);
								}
								else if(!PluginManager.isPluginUseable(1))
								{
									PluginDetector.showPluginIllegalDialog(FileGeneralSetting.getInstance(),
											1);
								}
								else
								{
									// 此处不会运行
									switch_btn.updateSwitchState(true);
									editor.putBoolean(flag_key, true).commit();
									// enable root
									RootShell.enableRoot(true);
								}
							}
							break;
						}
						default:
							break;
						}// end switch

						// Returning true for every action consumes the touch, so MySlipSwitch's
						// own touch handling does not run and cannot flip the switch or fire
						// onSwitched while this listener is set.
						return true;
					}
				});
			}
		}
		else if(flag_key.equals("FileExpertSlientInstallApkNew"))
		{
			if(!PluginManager.hasPlugin(1) ||
					!PluginManager.isPluginUseable(1))
			{
				switch_btn.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch(event.getAction())
						{
						// touch event
						case MotionEvent.ACTION_DOWN:
						{
							// Unlike root, a silent install flag that is already on is left on
							// here; in both states only the dialog is shown. These dialogs use
							// AppSettings as their owner, while root uses FileGeneralSetting.
							boolean b_switch_on = sprs.getBoolean(flag_key, false);
							if(b_switch_on == true)
							{
								if(!PluginManager.hasPlugin(1))
								{
									PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
											1);
								}
								else if(!PluginManager.isPluginUseable(1))
								{
									PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
											1);
								}
								else
								{
									// 此处不会运行
									switch_btn.updateSwitchState(!b_switch_on);
									editor.putBoolean(flag_key, !b_switch_on).commit();
								}
							}
							else
							{
								if(!PluginManager.hasPlugin(1))
								{
									PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
											1);
								}
								else if(!PluginManager.isPluginUseable(1))
								{
									PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
											1);
								}
								else
								{
									// 此处不会运行
									switch_btn.updateSwitchState(!b_switch_on);
									editor.putBoolean(flag_key, !b_switch_on).commit();
								}
							}
							break;
						}
						default:
							break;
						}// end switch

						return true;
					}
				});
			}
		}
		else if(flag_key.equals("FileExpertSlientUninstallApkNew"))
		{
			// Same gating as for silent install, applied to the silent uninstall key.
			if(!PluginManager.hasPlugin(1) ||
					!PluginManager.isPluginUseable(1))
			{
				switch_btn.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch(event.getAction())
						{
						// touch event
						case MotionEvent.ACTION_DOWN:
						{
							boolean b_switch_on = sprs.getBoolean(flag_key, false);
							if(b_switch_on == true)
							{
								if(!PluginManager.hasPlugin(1))
								{
									PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
											1);
								}
								else if(!PluginManager.isPluginUseable(1))
								{
									PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
											1);
								}
								else
								{
									// 此处不会运行
									switch_btn.updateSwitchState(!b_switch_on);
									editor.putBoolean(flag_key, !b_switch_on).commit();
								}
							}
							else
							{
								if(!PluginManager.hasPlugin(1))
								{
									PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
											1);
								}
								else if(!PluginManager.isPluginUseable(1))
								{
									PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
											1);
								}
								else
								{
									// 此处不会运行
									switch_btn.updateSwitchState(!b_switch_on);
									editor.putBoolean(flag_key, !b_switch_on).commit();
								}
							}
							break;
						}
						default:
							break;
						}// end switch

						return true;
					}
				});
			}
		}
		
		// Set again on every bind; it runs when the switch changes through its own handling, which
		// is how keys without gating get saved.
		switch_btn.setOnSwitchListener(new MySlipSwitch.OnSwitchListener()
		{
			@Override
			public void onSwitched(boolean isSwitchOn)
			{
				// For the root key, isSwitchOn is ignored and the stored value decides. If the
				// flag is on, it is turned off and root disabled in all three cases. If it is off,
				// it becomes on with root enabled only when the plugin is usable.
				if (flag_key.equals("FileExpertEnableRootNew"))
				{
					boolean b_switch_on = sprs.getBoolean(flag_key, false);
					if (b_switch_on == true)
					{
						if (!PluginManager.hasPlugin(1))
						{
							switch_btn.updateSwitchState(false);
							editor.putBoolean(flag_key, false).commit();
							// disable root
							RootShell.enableRoot(false);
							PluginDetector.showNeedPluginDialog(FileGeneralSetting.getInstance(),
									1);
						}
						else if(!PluginManager.isPluginUseable(1))
						{
							switch_btn.updateSwitchState(false);
							editor.putBoolean(flag_key, false).commit();
							// disable root
							RootShell.enableRoot(false);
							PluginDetector.showPluginIllegalDialog(FileGeneralSetting.getInstance(),
									1);
						}
						else
						{
							switch_btn.updateSwitchState(false);
							editor.putBoolean(flag_key, false).commit();
							// disable root
							RootShell.enableRoot(false);
						}
					}
					else
					{
						if(!PluginManager.hasPlugin(1))
						{
							PluginDetector.showNeedPluginDialog(FileGeneralSetting.getInstance(),
									1);
						}
						else if(!PluginManager.isPluginUseable(1))
						{
							PluginDetector.showPluginIllegalDialog(FileGeneralSetting.getInstance(),
									1);
						}
						else
						{
							switch_btn.updateSwitchState(true);
							editor.putBoolean(flag_key, true).commit();
							// enable root
							RootShell.enableRoot(true);
						}
					}
				}
				else if(flag_key.equals("FileExpertSlientInstallApkNew"))
				{
					// The stored flag is inverted only when plugin 1 is present and usable;
					// otherwise a dialog opens and nothing changes. Example: stored false with a
					// usable plugin, so the switch and the preference both become true.
					boolean b_switch_on = sprs.getBoolean(flag_key, false);
					if(b_switch_on == true)
					{
						if (!PluginManager.hasPlugin(1))
						{
							PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
									1);
						}
						else if(!PluginManager.isPluginUseable(1))
						{
							PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
									1);
						}
						else
						{
							switch_btn.updateSwitchState(!b_switch_on);
							editor.putBoolean(flag_key, !b_switch_on).commit();
						}
					}
					else
					{
						if (!PluginManager.hasPlugin(1))
						{
							PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
									1);
						}
						else if(!PluginManager.isPluginUseable(1))
						{
							PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
									1);
						}
						else
						{
							switch_btn.updateSwitchState(!b_switch_on);
							editor.putBoolean(flag_key, !b_switch_on).commit();
						}
					}
				}
				else if(flag_key.equals("FileExpertSlientUninstallApkNew"))
				{
					// Same logic as silent install, for the uninstall key; root state is not
					// touched for either key.
					boolean b_switch_on = sprs.getBoolean(flag_key, false);
					if(b_switch_on == true)
					{
						if (!PluginManager.hasPlugin(1))
						{
							PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
									1);
						}
						else if(!PluginManager.isPluginUseable(1))
						{
							PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
									1);
						}
						else
						{
							switch_btn.updateSwitchState(!b_switch_on);
							editor.putBoolean(flag_key, !b_switch_on).commit();
						}
					}
					else
					{
						if (!PluginManager.hasPlugin(1))
						{
							PluginDetector.showNeedPluginDialog(AppSettings.getInstance(),
									1);
						}
						else if(!PluginManager.isPluginUseable(1))
						{
							PluginDetector.showPluginIllegalDialog(AppSettings.getInstance(),
									1);
						}
						else
						{
							switch_btn.updateSwitchState(!b_switch_on);
							editor.putBoolean(flag_key, !b_switch_on).commit();
						}
					}
				}
				else if(flag_key.equals("FileExpertShowTabs"))
				{
					// The new value is saved, but the in-memory tab flag is inverted rather than
					// set from isSwitchOn, so it only matches the stored value if the two already
					// agreed.
					editor.putBoolean(flag_key, isSwitchOn).commit();
					FileLister.getInstance().m_TabDisplay = !FileLister.getInstance().m_TabDisplay;
					// Needs FileLister's instance to exist, since the tab bar is redrawn at once
					// from the flipped flag.
					FileLister.getInstance().showTabs(FileLister.getInstance().m_TabDisplay);
				}
				else
				{
					// Every other key stores the state the switch reports, with no plugin checks.
					editor.putBoolean(flag_key, isSwitchOn).commit();
				}
			}
		});
	}

}
