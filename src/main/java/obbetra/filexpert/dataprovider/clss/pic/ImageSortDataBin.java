/*
 * Pairs an image count with the latest time seen.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import java.util.Date;

public class ImageSortDataBin {
	public int counts;
	public Date lastTime;

	public ImageSortDataBin(int counts, Date time) {
		this.counts = counts;
		this.lastTime = time;
	}
}
