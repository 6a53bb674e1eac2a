/*
 * Pairs an item count with a last-time date in public fields.
 */
package obbetra.filexpert.dataprovider.clss.video;

import java.util.Date;

public class VideoSortDataBin {
	public int counts = 0;
	public Date lastTime;
	public VideoSortDataBin(int counts, Date lastTime) {
		this.counts = counts;
		this.lastTime = lastTime;
	}
}
