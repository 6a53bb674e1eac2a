/*
 * QuickOpenActivity subtype that adds nothing and behaves exactly like it.
 */
package obbetra.filexpert.activity.compression;

import obbetra.filexpert.activity.quickopen.QuickOpenActivity;

public class CompressionViewerActivity extends QuickOpenActivity {

}
