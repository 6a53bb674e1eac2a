/*
 * A named group of track ids, started with one id by either constructor; albumPath stays null
 * unless the three-argument form sets it.
 */
package obbetra.filexpert.dataprovider.clss.music;

import java.util.ArrayList;
import java.util.List;

public class AudioMusic {

	public String name;
	public List<Integer> musicId;
	public String albumPath;
	public AudioMusic(String name, int musicId) {
		this.name = name;
		this.musicId = new ArrayList<Integer>();
		this.musicId.add(musicId);
	}
	public AudioMusic(String name, String albumPath, int musicId)
	{
		this.name=name;
		this.albumPath=albumPath;
		this.musicId=new ArrayList<Integer>();
		this.musicId.add(musicId);
	}
}
