package obbetra.filexpert.activity.quicksend;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * The contact button: opens the contact picker; QuickSendFragment.onActivityResult takes the
 * picked contact (request 311).
 */
class ContactPickListener implements View.OnClickListener {

    private final QuickSendFragment fragment;

    ContactPickListener(QuickSendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), 311);
    }
}
