/*
 * Collects files and recipients for quick sending and hands them to QuickSendUtils. onAttach fills
 * selectedPaths from the arguments: in resend mode it takes them as given, otherwise it resolves
 * each content URI to a local file and skips directories. refreshFileLists splits selectedPaths
 * into imageFiles for the grid and otherFiles for the list, and addFile and removeFile keep that
 * split and the views in step. The contact picker, the file picker result and the text fields feed
 * the recipient line, which sendFiles parses into e-mail addresses and phone numbers before
 * sending either the raw paths (resend) or the split files.
 */
package obbetra.filexpert.activity.quicksend;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import valvolio.Gfile.GFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.AboutPagerAdapter;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.FileTypeUtils;
import obbetra.filexpertcore.utils.InputValidator;

public class QuickSendFragment extends FeFragmentBase {

    private ImageView pickContactButton;
    private GridView imageGrid;
    private ListView fileList;

    /**
     * These always refer to the views of the most recently created content view.
     */
    private EditText emailInput;
    private EditText messageInput;

    private ImageGridAdapter gridAdapter;
    private FileListAdapter listAdapter;
    /**
     * Local-file URI strings of the chosen files, matched by exact string in addFile and
     * removeFile.
     */
    private ArrayList<String> selectedPaths;
    private ArrayList<String> argumentPaths = null;
    /**
     * Rebuilt from selectedPaths by refreshFileLists. Both lists stay empty in resend mode.
     */
    ArrayList<File> imageFiles;
    ArrayList<File> otherFiles;
    /**
     * Cleared by the first handleContactPhone call; nothing in this class sets it back to true.
     */
    public boolean contactTipPending = true;
    /**
     * The last picked contact value, including its trailing semicolon. savedEmail is the input
     * text captured just before that pick, and updateEmailField shows savedEmail followed by
     * contactEmail.
     */
    private String contactEmail;
    private String savedEmail;
    private List<String> recipients;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getArguments() != null) {
            // In resend mode the argument list is used unchanged and is never resolved.
            if (QuickSendActivity.isResend) {
                selectedPaths = getArguments().getStringArrayList("select_files");
            } else{
                argumentPaths = getArguments().getStringArrayList("select_files");
                selectedPaths = selectedPaths == null ? new ArrayList<String>() : selectedPaths;
                selectedPaths.clear();
                boolean shouldTip = false;

                if (argumentPaths != null && argumentPaths.size() > 0) {
                    FeContentProviderClient mContentProviderClient = FeMainActivityBase.getTopActivity().getContentProviderClient();

                    for (String path : argumentPaths) {
                        Uri uri = Uri.parse(path);
                        // Each URI is queried through the provider client, and the DATA column of
                        // its first row is taken as the absolute path.
                        Cursor cursor = mContentProviderClient.query(uri, null, MediaStore.MediaColumns.DATA, null, null);

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String absolutePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            cursor.close();

                            if (!TextUtils.isEmpty(absolutePath)) {
                                // Directories cannot be sent
                                if(GFile.fromPath(absolutePath).isDirectory()) {
                                    shouldTip = true;
                                    continue;
                                }
                                selectedPaths.add(FeContentProviderContractBase.buildLocalFileString(absolutePath));
                            }
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Shows one toast for all skipped directories, after the loop.
                    if (shouldTip) {
                        CommonUtils.showToast(getActivity(), R.string.qksend_cannot_upload_dir);
                    }
                }
            }
        }
    }

    public View createContentView() {
        View view = LinearLayout.inflate(getActivity(), R.layout.quick_send_layout, null);

        // Runs before initProgressView builds the adapters, so imageFiles and otherFiles already
        // exist and hold the current split.
        refreshFileLists();
        initProgressView(view);
        return view;
    }

    public void initProgressView(View view) {
        pickContactButton = (ImageView) view.findViewById(R.id.btn_pick_contact);
        emailInput = (EditText) view.findViewById(R.id.edit_email);
        messageInput = (EditText) view.findViewById(R.id.edit_msg);
        imageGrid = (GridView) view.findViewById(R.id.grid_file);
        fileList = (ListView) view.findViewById(R.id.list_file);

        gridAdapter = new ImageGridAdapter(this);
        listAdapter = new FileListAdapter(this);
        imageGrid.setAdapter(gridAdapter);
        fileList.setAdapter(listAdapter);

        pickContactButton.setOnClickListener(new ContactPickListener(this));

        // Restores savedEmail plus any picked contact into the new input view.
        updateEmailField();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new AboutPagerAdapter(getActivity(), createContentView());
    }

    @Override
    public boolean canSelectAll() {
        return false;
    }

    @Override
    public boolean canRefreshList() {
        return false;
    }

    @Override
    public boolean supportsViewPager() {
        return false;
    }

    public void addFile(String path) {
        // Duplicates are ignored. A new path triggers a full re-split and a refresh of the view
        // visibility and the adapters.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
            refreshFileLists();
            updateVisibility();
        }
    }

    public void removeFile(String path) {
        selectedPaths.remove(path);
        refreshFileLists();
        updateVisibility();
    }

    // Splits the selected files into images (grid) and other files (list)
    private void refreshFileLists() {
        // The same list objects are cleared and reused rather than replaced.
        if (imageFiles != null) {
            imageFiles.clear();
        } else {
            imageFiles = new ArrayList<File>();
        }
        if (otherFiles != null) {
            otherFiles.clear();
        } else {
            otherFiles = new ArrayList<File>();
        }

        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }

        if (selectedPaths.size() >= 1) {
        	// In resend mode selectedPaths is left untouched and both lists stay empty.
        	if(QuickSendActivity.isResend){
        		return;
        	}
        	// Iterates over a copy because directories are removed from selectedPaths inside the
        	// loop. A path whose local path is empty stays in selectedPaths but goes into neither
        	// list.
        	for (String path : new ArrayList<String>(selectedPaths)) {
                String localPath = FeContentProviderContractBase.buildLocalFilePath(Uri.parse(path));

                if (!TextUtils.isEmpty(localPath)) {
                    File file = GFile.fromPath(localPath);
                    if(file.isDirectory()) {
                        selectedPaths.remove(path);
                        continue;
                    } else if (FileTypeUtils.hasExtension(file.getName(), getActivity().getResources().getStringArray(R.array.fileEndingImage))) {
                        imageFiles.add(file);
                    } else {
                        otherFiles.add(file);
                    }
                }


            }
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 311 carries a picked contact URI. Request 312 carries a picked file in the
        // filePath extra, which is converted to a local-file URI before addFile; other codes and
        // null results are ignored.
        if (requestCode == 311 && data != null) {
            Uri contactUri = data.getData();
            if (contactUri != null) {
                loadContact(contactUri);
            }
        } else if (data != null && requestCode == 312) {
            String localPath = FeContentProviderContractBase.buildLocalFileString(data
                    .getStringExtra("filePath"));

            addFile(localPath);
        }
    }

    final void appendContactEmail(String contactEmail) {
        if (contactEmail != null) {
            this.contactEmail = contactEmail;

            if (emailInput != null) {
                savedEmail = emailInput.getText().toString().trim();
            }
        }
    }

    final void updateEmailField() {
        emailInput.setText(savedEmail);
        if (emailInput != null && contactEmail != null && !"".equals(contactEmail)) {
            emailInput.setText(savedEmail + contactEmail);
        }
    }

    private void updateVisibility() {
        // Each view is shown only when its list has entries, and both adapters are then notified.
        if (imageFiles != null && imageFiles.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
        }

        if (otherFiles != null && otherFiles.size() > 0) {
            fileList.setVisibility(View.VISIBLE);
        } else {
            fileList.setVisibility(View.GONE);
        }

        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
    }

    // Uses the contact's e-mail address, or its phone number if it has none
    private void loadContact(Uri contactUri) {
        int contactId;
        String cEmail;
        try {
            ContentResolver cr = getActivity().getContentResolver();
            // Takes the contact's _ID from the first row, then looks up its e-mail and phone rows
            // by that id.
            Cursor cursor = cr.query(contactUri, null, null, null, null);

            if (cursor.moveToFirst()) {
                contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
                Cursor emailCur = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = "
                        + contactId, null, null);
                Cursor phoneNumber = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = "
                        + contactId, null, null);

                // Only the first e-mail row is used, with a semicolon appended as the separator.
                if (emailCur.moveToFirst()) {
                    cEmail = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
                    appendContactEmail(cEmail + ";");
                    updateEmailField();

                } else {
                    if (phoneNumber.moveToFirst()) {
                        cEmail = phoneNumber.getString(phoneNumber.getColumnIndex(Phone.NUMBER));

                        // A number is used only when it is present and the device can send SMS;
                        // otherwise a tip toast is shown.
                        if (cEmail == null || !CommonUtils.canSendSms(getActivity())) {
                            CommonUtils.showToast(getActivity(), R.string.qk_pick_contact_tip);
                        } else {
                            handleContactPhone(cEmail);
                        }
                    }
                }
                emailCur.close();
                phoneNumber.close();
            }
            cursor.close();
        } catch (Exception e) {
            CommonUtils.toast(R.string.open_faile);
        }

    }

    // Asks for confirmation only the first time a phone number is used
    private void handleContactPhone(final String cEmail) {

        // The flag is cleared before the dialog is shown, so even if the dialog is cancelled,
        // later numbers are added without asking.
        if (contactTipPending) {
            contactTipPending = false;

            showSharePhoneDialog(cEmail);
        } else {
            appendContactEmail(cEmail + ";");
            updateEmailField();

        }
    }

    private void showSharePhoneDialog(final String cEmail) {
        FeDialog.Builder builder = new FeDialog.Builder(getActivity());
        builder.setTitle(R.string.quick_send);
        builder.setMessage(R.string.qk_share_phone_tip);
        builder.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                appendContactEmail(cEmail + ";");
                updateEmailField();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        FeDialog dlg = builder.create();
        // Outside touches do not dismiss the dialog; only the buttons close it, and cancel adds
        // nothing.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    public void sendFiles() {

        // Nothing is sent without at least one selected path, or while the recipient field is
        // empty.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            if (emailInput.getText() == null || TextUtils.isEmpty(emailInput.getText().toString())) {
                CommonUtils.toast(R.string.input_email_tip);

                return;
            }

            recipients = new ArrayList<String>();
            List<String> phoneNumbers = new ArrayList<String>();
            // Both ASCII and full-width semicolons separate recipients
            String email = emailInput.getText().toString().trim().replace(";", "&").replace("\uff1b", "&");

            if (email.contains("&")) {
                String[] emails = email.split("&");
                if (emails != null) {
                    for (String s : emails) {
                        if (!TextUtils.isEmpty(s)) {
                            if (InputValidator.isEmail(s)) {
                                recipients.add(s);
                            } else if (InputValidator.isPhoneNumber(s)) {
                                phoneNumbers.add(s);
                            }
                        }
                    }
                }
            } else {
                if (InputValidator.isEmail(email)) {
                    recipients.add(email);
                } else if (InputValidator.isPhoneNumber(email)) {
                    phoneNumbers.add(email);
                }
            }

            String text = "";

            if (messageInput.getText() != null) {
                text = messageInput.getText().toString().trim();
            }

            // If no token passed validation, the same tip as for an empty field is shown.
            if ((recipients != null && recipients.size() > 0)
                    || (phoneNumbers != null && phoneNumbers.size() > 0)) {

                // Resend passes the stored path strings. Otherwise the files go as images first,
                // then the other files.
                if (QuickSendActivity.isResend) {
                    QuickSendUtils.send(selectedPaths, recipients, phoneNumbers, text, getActivity());
                } else {
                    List<File> allFiles = new ArrayList<File>();
                    allFiles.addAll(imageFiles);
                    allFiles.addAll(otherFiles);
                    QuickSendUtils.send(allFiles, recipients, phoneNumbers, text, getActivity());
                }

            } else {
                CommonUtils.toast(R.string.input_email_tip);
            }
        } else {
            CommonUtils.showToast(getActivity(), R.string.must_select_file_tip);
        }

    }
}
