package obbetra.filexpert.helper.constants;

/**
 * Packages of the app's companion apps.
 */
public class PackageConstants {

	/** The pro key app; removing it takes the pro licence away again. */
	public static final String PROKEY_PACKAGE = "com.valvolio.filexpert.prokey";
}
