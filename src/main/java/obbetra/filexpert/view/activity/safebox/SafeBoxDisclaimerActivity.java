/*
 * Shows a disclaimer that the user must accept before going on to SafeBoxLockActivity. Tapping the
 * agreement row toggles the checkbox and enables or disables the continue button to match.
 * Continue opens SafeBoxLockActivity with fromLockOrSafe 2 and lock_type 0, then closes this
 * screen so Back does not return to it.
 */
package obbetra.filexpert.view.activity.safebox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.BaseToolbarActivity;
import obbetra.filexpert.view.activity.HostedFragment;

public class SafeBoxDisclaimerActivity extends BaseToolbarActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.qg);
    }

    @Override
    public Fragment createContentFragment() {
        return new SafeBoxDisclaimerFragment();
    }

    public static class SafeBoxDisclaimerFragment extends HostedFragment implements View.OnClickListener {

        TextView continueButton;
        CheckBox agreeCheckBox;
        LinearLayout agreeRow;

        @Override
        public void onClick(View v) {
            // Continue starts disabled and a disabled view delivers no clicks, so this branch runs
            // only after the row has been tapped to agree.
            if (v.getId() == R.id.ue) {
                Intent intent = new Intent(getActivity(), SafeBoxLockActivity.class);
                intent.putExtra("fromLockOrSafe", 2);
                intent.putExtra("lock_type", 0);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                // Any other click comes from agreeRow; flipping both together keeps the button
                // enabled exactly while the box is checked.
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                    continueButton.setEnabled(false);
                } else {
                    agreeCheckBox.setChecked(true);
                    continueButton.setEnabled(true);
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.ej, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            continueButton = (TextView) view.findViewById(R.id.ue);
            agreeCheckBox = (CheckBox) view.findViewById(R.id.iu);
            agreeRow = (LinearLayout) view.findViewById(R.id.uf);
            // Starts unchecked and disabled each time the view is created, so agreement is not
            // carried over from an earlier view.
            agreeCheckBox.setChecked(false);
            continueButton.setEnabled(false);
            continueButton.setOnClickListener(this);
            agreeRow.setOnClickListener(this);
        }
    }
}
