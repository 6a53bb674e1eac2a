/*
 * Fetches the share link of the page's current item on a background thread, records it, and
 * reports new shares to the server. It then posts the result to CloudLongClickListener.handler.
 */
package obbetra.filexpert.dataprovider.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

class CloudShareLinkThread extends Thread {

    private final Context context;
    private final ArrayList menuIds;
    private final int which;
    final CloudLongClickListener.sharePopup popup;

    CloudShareLinkThread(CloudLongClickListener.sharePopup popup, Context context,
            ArrayList menuIds, int which) {
        this.popup = popup;
        this.context = context;
        this.menuIds = menuIds;
        this.which = which;
    }

    @Override
    public void run() {
        // The cast below relies on sharePopup.onMenuClick having checked that the provider is a
        // CloudFileLink before starting this thread.
        super.run();
        // deal with cloudfile
        String fileLink = ((CloudFileLink) popup.mPageData.getCurrentProvider())
                .getFileLink(popup.mPageData.getItemPosition());
        // With a null link an empty message is posted, which the handler shows as a failure.
        if (fileLink != null) {

            Bundle bundle = new Bundle();
            bundle.putString("fileLink", fileLink);
            bundle.putString("name", popup.file.getName());

            // The server report runs on another thread and does not delay the message below.
            if (!popup.hasSharedBefore(context, popup.file.getName(), fileLink)) {
                // send file info to geekserver
                popup.sendFileInfoToGeekServer(context, popup.file.getName(), fileLink, popup.file.getSize());
            }
            // id is the string id of the chosen share target, unboxed from the raw list.
            bundle.putInt("id", (Integer) menuIds.get(which));
            Message msg = CloudLongClickListener.handler.obtainMessage();
            msg.setData(bundle);
            CloudLongClickListener.handler.sendMessage(msg);
        } else {
            CloudLongClickListener.handler.sendEmptyMessage(0);
        }
    }

}
