package obbetra.filexpert;

/** The attributes the app's own progress views read, in the order they read them. */
public class CustomStyleables {
	public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
	public static final int[] RectProgressBar = R.styleable.RectProgressBar;
}
