package obbetra.filexpert.skin;

import android.graphics.drawable.Drawable;

public class SkinResGetter {
	/**
	 * Private constructor, so no instance can be made outside this class.
	 */
	private SkinResGetter(){
	}
	
	public Drawable getDrawable(int id){
		return null;
	}
	
	public int getColor(int id){
		return 0;
	}
}
