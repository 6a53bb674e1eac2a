/*
 * Click listener set on the FtpServerActivity toolbar; onClick is empty, so toolbar clicks do
 * nothing.
 */
package obbetra.filexpert.activity.ftpserver;

import android.view.View;

public class ToolbarClickListener implements View.OnClickListener {
    private final FtpServerActivity activity;

    public ToolbarClickListener(FtpServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
