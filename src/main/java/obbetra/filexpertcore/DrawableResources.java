package obbetra.filexpertcore;

import obbetra.filexpert.R;

/** The pictures of the core library, from the app's resources. */
public class DrawableResources {
	public static final int ic_launcher = R.drawable.ic_launcher;
}
