/*
 * CloudActivity subtype that adds nothing and behaves exactly like it.
 */
package obbetra.filexpert.activity.cloud;

public class DesCloudActivity extends CloudActivity {

}
