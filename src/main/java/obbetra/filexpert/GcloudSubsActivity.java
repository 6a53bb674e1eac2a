package obbetra.filexpert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolio.inappbuilling.PurchaseSubsActivity;

/**
 * The cloud subscription offer: type 1 offers the free subscription, type 2 (set by changeTypeTo2
 * before starting) tells of the cheaper subscriptions. Its button opens the subscription purchase;
 * the type goes back to 1 when the screen closes.
 */
public class GcloudSubsActivity extends Activity implements View.OnClickListener {
	private static int type = 1;

	public static void changeTypeTo2() {
		type = 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(type == 2 ? R.string.gcloud_subs_cheaper_tip : R.string.gcloud_subs_free_tip);
		Button buy = new Button(this);
		buy.setText(R.string.fe_purchase_prokey);
		buy.setOnClickListener(this);
		layout.addView(text);
		layout.addView(buy);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, PurchaseSubsActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		type = 1;
	}
}
