/*
 * Holds one entry of a class list: a mode id plus, depending on the constructor, resource ids for
 * name and icon, a class name with an index, or a class name with a loaded Drawable. Fields a
 * constructor leaves out keep Java defaults (0 or null), so readers must know which form they
 * hold.
 */
package obbetra.filexpert.dataprovider.clss;

import android.graphics.drawable.Drawable;

public class ClassDataProviderVO {
	private int nameId;
	private int modeId;
	private int drawableId;
	private String className;
	private int    index;
	private Drawable pluginDraw;
	/**
	 * Resource form: className and pluginDraw stay null and index stays 0.
	 */
	public ClassDataProviderVO(int nameId,int modeId,int drawableId)
	{
		this.nameId     = nameId;
		this.modeId     = modeId;
		this.drawableId = drawableId;
	}
	
	/**
	 * Index form: nameId and drawableId stay 0 and pluginDraw stays null.
	 */
	public ClassDataProviderVO(int index,String className,int modeId)
	{
		this.className = className;
		this.modeId    = modeId;
		this.index     = index;
	}
	
	/**
	 * Drawable form: the icon is given directly, and index and the resource ids stay 0.
	 */
	public ClassDataProviderVO(String className,int modeId,Drawable pluginDraw)
	{
		this.className = className;
		this.modeId    = modeId;
		this.pluginDraw = pluginDraw;
	}
	
	public int getNameId() {
		return nameId;
	}
	public void setNameId(int nameId) {
		this.nameId = nameId;
	}
	public int getModeId() {
		return modeId;
	}
	public void setModeId(int modeId) {
		this.modeId = modeId;
	}
	public int getDrawableId() {
		return drawableId;
	}
	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Drawable getPluginDraw() {
		return pluginDraw;
	}

	public void setPluginDraw(Drawable pluginDraw) {
		this.pluginDraw = pluginDraw;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
