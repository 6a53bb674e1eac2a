/*
 * Handles the broadcast sent when a push notification is tapped: it opens a screen chosen by the
 * open_type extra and then posts the message id to the push stats URL. Type 7 resolves a web link
 * on a background thread, falling back to the main activity with help-page extras when no view
 * intent can be built. Type 1 opens the main activity, and other types only report the click. The
 * report is sent for every broadcast with the matching action, whether or not a screen was opened,
 * and its result is ignored.
 */
package obbetra.filexpert.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;

import obbetra.filexpertcore.utils.http.ApiUrls;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.view.home.MainActivity;

public class PushClickCountReceiver extends BroadcastReceiver {

    /**
     * Fire-and-forget: both callbacks are empty, and any exception while building or sending the
     * request is only printed.
     */
    private void reportClick(Context context, String messageId) {
        try {
            RequestBody request = StatsReporter.buildIdRequest(context, messageId);
            HttpUtils.asyncPost(ApiUrls.getPushUrl(), null, request, new HttpUtils.HttpCallback() {
                @Override
                public void onResponse(Response response) {
                }

                @Override
                public void onFailure(Call call, IOException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("push_click_count_receiver")) {

            int openType;
            String messageId;
            Intent jumpIntent;

            // A missing open_type defaults to 0, which matches no case, so only the click is
            // reported.
            openType = intent.getIntExtra("open_type", 0);
            messageId = intent.getStringExtra("message_Id");

            switch (openType) {

                case 7:
                    String webTitle = intent.getStringExtra("web_title");
                    String webPath = intent.getStringExtra("web_path");
                    // goAsync keeps the broadcast alive after onReceive returns; the finish call
                    // at the end of the thread releases it.
                    PendingResult pendingResult = goAsync();

                    // Following the link's redirects is network work, so it runs off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent jumpIntent = PushMessageHandler.buildViewIntent(webPath, "", true, "", context);

                            if (jumpIntent == null) {

                                jumpIntent = new Intent();
                                jumpIntent.setClass(context, MainActivity.class);
                                jumpIntent.putExtra("new_intent_action", 5);
                                jumpIntent.putExtra("fe_help_url", webPath);
                                jumpIntent.putExtra("fe_help_titile", webTitle);
                            }

                            // Needed because startActivity is called from a receiver context, not
                            // an activity.
                            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(jumpIntent);
                            pendingResult.finish();
                        }
                    }).start();
                    break;

                case 1:

                    jumpIntent = new Intent();
                    jumpIntent.setClass(context, MainActivity.class);
                    jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(jumpIntent);
                    break;

            }

            reportClick(context, messageId);
        }
    }

}
