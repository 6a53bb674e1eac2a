/*
 * Describes a plugin to the host. It reports its identity and release data, receives the host
 * environment through setFeEnv, and is notified of start, host exit and tab events.
 */
package com.valvolio.plugin.sdk;

import android.graphics.drawable.Drawable;

import java.util.Date;

public interface FePlugin {
	public Drawable getIcon();

	public int getParentTab();

	// 作者
	public String getAuthor();

	// 编译的版本号
	public int getBuildNumber();

	// 版本号
	public String getVersion();

	// 发布的日期
	public Date getReleaseDate();

	// 获得插件的名字
	public String getName();

	// 获得插件的类型
	public int getType();

	// 设置主程序环境
	public void setFeEnv(FeEnv env);

	public void onstart();

	public void onFeExit();

	public void onTabChanged();

	public void onTabClosed();
}
