package obbetra.filexpert.view.activity.player.util;

import java.util.Random;

public class RandomUtils {

	public static int nextRandomIndex(int current, int max) {
		if (max == 1) {
			return 0;
		} else {
			int index = 0;
			index = new Random().nextInt(max);
			if (index == current) {
				// the random pick matched the current track, so step to the next index
				return (index + 1) % max;
			} else {
				return index;
			}
		}

	}
}
