/*
 * Holds one audio scan's results: tracks keyed by id, named album, genre and singer groups, and id
 * lists for recordings and ringtones, stored as given.
 */
package obbetra.filexpert.dataprovider.clss.music;

import java.util.List;
import java.util.Map;

public class AudioEntity {
	public Map<Integer, MusicUtil> allMusic;
	public Map<String, AudioMusic> albums;
	public Map<String, AudioMusic> genres;
	public List<Integer> recordings;
	public List<Integer> ringtones;
	public Map<String, AudioMusic> singers;
	/**
	 * Note the argument order: singers comes second, and ringtones comes before recordings.
	 */
	public AudioEntity(Map<Integer, MusicUtil> allMusic,
			Map<String, AudioMusic> singers, Map<String, AudioMusic> albums,
			Map<String, AudioMusic> genres, List<Integer> ringtones,
			List<Integer> recordings) {
		this.allMusic = allMusic;
		this.albums = albums;
		this.genres = genres;
		this.recordings = recordings;
		this.ringtones = ringtones;
		this.singers = singers;
	}
	
}
