package obbetra.filexpert.dataprovider.clss.music;

import java.util.Date;

/**
 * Holds the item count, the last time and the type of a music category.
 */
public class MusicSortDataBin {
    public int counts;
    public Date lastTime;
    public int type;
    
    public   MusicSortDataBin(
            int counts1,
            Date time,
            int type1) {
        this.counts = counts1;
        // The Date is kept by reference, not copied, so later changes to it show here.
        this.lastTime = time;
        this.type = type1;
    }
}
