package obbetra.filexpert.view.activity.player.util;

import java.util.Calendar;
import java.util.Random;

public class RandomUtils {

	public static int nextRandomIndex(int current, int max) {
		if (max == 1) {
			return 0;
		} else {
			int index = 0;
			Calendar t = Calendar.getInstance();
			int minute = t.get(Calendar.MINUTE);
			int second = t.get(Calendar.SECOND);
			// The seed is zero whenever the minute or second is zero, for example at 12:05:00, so
			// those calls all pick one index.
			long seed = minute * second;
			index = new Random(seed).nextInt(max);
			if (index == current) {
				// the same seed within one second gives the same value again, so step to the next index
				return (index + 1) % max;
			} else {
				return index;
			}
		}

	}
}
