package obbetra.filexpert;

/**
 * The attribute sets of the app's own views, in the order their code reads them by index.
 */
public class AppStyleables {
    public static class StyleableIds {
        public static final int[] CircleLayout = R.styleable.CircleLayout;
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    }
}
