/*
 * Draws the category list of MusicClassicDataProvider: the tab title is the current category's
 * name, list rows show the name with a category icon, and grid cells show name and track count
 * with an album thumbnail where one loads. Thumbnails are looked up by album path in the lister's
 * LRU cache and decoded through ThumbnailUtils on a miss.
 */
package obbetra.filexpert.dataprovider.clss.music;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.thumbnail.ThumbnailUtils;

public class MusicClassicViewProvider extends ThumbDataViewProviderBase {

	
	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.music);
	}
	@Override
	public String getTabName()
	{
		MusicClassicDataProvider mdp = (MusicClassicDataProvider) getDataSource();
		String name=getLister().getString(mdp.currentTypeId);
		return name;
	}
	@Override
	public boolean shouldShowPath() {
		return false;
	}
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
		MusicClassicDataProvider mdp = (MusicClassicDataProvider) getDataSource();

		// Uses the provider's names list, so getContentsNames must have run for this position.
		vh.tv.setText(mdp.getName(position));
		vh.iv.setImageResource(getImage(mdp));
	}
	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
		// Any failure, such as a position past the end or a null entry, leaves the cell as it was.
		try {
			MusicClassicDataProvider mdp = (MusicClassicDataProvider) getDataSource();
			MusicClassicDataProvider.Classic curMusic = mdp.values.get(position);
			int count = curMusic.counts;
			String name = curMusic.name;
			// Grid label example: an album named Blue with 7 tracks reads "Blue  (7)".
			vh.tv.setText(name + "  (" + count + ")");
			vh.iv.setTag(getThumbTag(position));
			processThumbnails(getLister().getResources()
					.getDrawable(getImage(mdp)), vh.iv, position);
		} catch (Exception e) {
		}

	}
	public int getImage(MusicClassicDataProvider mdp)
	{
		// Returns 0 when the category matches none of the three cases.
		int i = 0;
		switch (mdp.currentTypeId) {
		case R.string.album_music:
			i = R.drawable.album_music;
			break;
		case R.string.singer_music:
			i = R.drawable.singer_music;
			break;
		case R.string.genre_music:
			i = R.drawable.genre_music;
			break;
		}
		return i;
	}
	@Override
	public int getMenuBarId() {
		return 13;
	}
	@Override
	public String getThumbTag(int index) {
		MusicClassicDataProvider mdp = (MusicClassicDataProvider) getDataSource();
		String path = null;
		try {
			// Only album entries carry a path, so singers and genres get a null tag.
			path = mdp.values.get(index).albumPathl;
		} catch (Exception e) {
		}
		return path;
	}
	@Override
	public Drawable getThumb(String itemTag) {
		// A cache hit returns at once. A miss decodes and caches the bitmap, and null is returned
		// when none loads or decoding throws.
		Drawable d = getLister().getLruCache().get(itemTag);
		if (d == null) {
			try {
				Bitmap b = ThumbnailUtils.getMusicThumb(itemTag);
				if (b != null) {
					d = new BitmapDrawable(b);
					getLister().getLruCache().put(itemTag, d);

				} else {
					d = null;
				}
			} catch (Exception e) {
			}
			if (d == null) {
				d = null;
			}
		}
		return d;
	}

}
