/*
 * Same behavior as FtpShowActivity, declared as a separate activity class.
 */
package obbetra.filexpert.activity.ftp;

public class DesFtpShowActivity extends FtpShowActivity {
}
