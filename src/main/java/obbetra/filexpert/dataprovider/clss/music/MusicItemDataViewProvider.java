/*
 * Renders a music category: builds the title from the data provider's current category and key,
 * fills list and grid rows from its loaded entries, and picks an icon by category. It reads the
 * provider's public fields directly, so the provider must have loaded its data and built its
 * comparator before rows are drawn, since curShowNameType picks each row's detail text.
 */
package obbetra.filexpert.dataprovider.clss.music;

import android.view.View;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public  class MusicItemDataViewProvider extends ThumbDataViewProviderBase {

    
    
    /**
     * The title is the current key, except that the literal <unknown> key becomes the localized
     * unknown album, singer or genre text for those categories. With no key, the category's own
     * string resource is the title. getTabName repeats this rule.
     */
    @Override
	public String getReadablePath() {
		MusicItemDataProvider mdp = (MusicItemDataProvider)getDataSource();
		if(mdp.curKey != null) {
			switch(mdp.currrntType) {
			case R.string.album_music:
				if(mdp.curKey.equals("<unknown>")) {
					return getLister().getString(R.string.unknown_album);
				}
				break;
			case R.string.singer_music:
				if(mdp.curKey.equals("<unknown>")) {
					return getLister().getString(R.string.unknown_singer);
				}
				break;
			case R.string.genre_music:
				if(mdp.curKey.equals("<unknown>")) {
					return getLister().getString(R.string.unknown_genere);
				}
				break;
			default:
					break;
			}

			return mdp.curKey;
		} else {
			return getLister().getString(mdp.currrntType);
		}
	}
    
    @Override
    public String getTabName() {
		MusicItemDataProvider mdp = (MusicItemDataProvider)getDataSource();
		if(mdp.curKey != null) {
			switch(mdp.currrntType) {
			case R.string.album_music:
				if(mdp.curKey.equals("<unknown>")) {
					return getLister().getString(R.string.unknown_album);
				}
				break;
			case R.string.singer_music:
				if(mdp.curKey.equals("<unknown>")) {
					return getLister().getString(R.string.unknown_singer);
				}
				break;
			case R.string.genre_music:
				if(mdp.curKey.equals("<unknown>")) {
					return getLister().getString(R.string.unknown_genere);
				}
				break;
			default:
					break;
			}

			return mdp.curKey;
		} else {
			return getLister().getString(mdp.currrntType);
		}
	}

	/**
	 * The detail line follows curShowNameType: song mode shows artist - album, artist mode the
	 * artist, album mode the album, and any other mode size | last modified. Simple lists hide it,
	 * as do a position with no file and any exception.
	 */
	@Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int pos) {
		MusicItemDataProvider mdp = (MusicItemDataProvider)getDataSource();
        try {
            File file = mdp.getFile(pos);
            if(file != null) {
                if (!isSimpleList()) {
                    vh.tv_file_info.setVisibility(View.VISIBLE);
                    if (mdp.curShowNameType == R.string.sort_by_song)
						vh.tv_file_info.setText(mdp.getArtist(pos) + " - "
								+ mdp.getAlbum(pos));
					else if (mdp.curShowNameType == R.string.sort_by_songer)
						vh.tv_file_info.setText(mdp.getArtist(pos));
					else if (mdp.curShowNameType == R.string.sort_by_album)
						vh.tv_file_info.setText(mdp.getAlbum(pos));
					else
					vh.tv_file_info
                            .setText(FeUtil.getPrettyFileSize(file.length())
                                    + " | "
                                    + FeUtil.getLastModifiedString(file
                                            .lastModified()));
                } else {
                    vh.tv_file_info.setVisibility(View.GONE);
                }
                vh.tv.setText(mdp.getName(pos));
                vh.iv.setImageDrawable(getLister().getResources().getDrawable(getImage(mdp)));
            } else {
                vh.tv_file_info.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            vh.tv_file_info.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Grid cells show only the name and the category icon.
     */
    @Override
    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int pos) {
        MusicItemDataProvider mdp = ((MusicItemDataProvider) getDataSource());
        vh.tv.setText(mdp.getName(pos));
        vh.iv.setImageDrawable(getLister().getResources().getDrawable(getImage(mdp)));

    }

	/**
	 * Recordings and ringtones have their own icons; every other category uses the music icon.
	 */
	public int getImage(MusicItemDataProvider mdp) {
		int image;
		switch(mdp.currrntType) {
		default:
			image = R.drawable.img_class_music_icon;
			break;
		case R.string.recording: 
			image = R.drawable.recording;
			break;
		case R.string.ringtones: 
			image = R.drawable.ringtones;
			break;
		}
		return image;
	}
    @Override
    public int getMenuBarId() {
        return 12;
    }
}
