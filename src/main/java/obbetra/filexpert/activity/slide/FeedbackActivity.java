/*
 * Collects feedback (email, subject, message and an optional picture) and sends it as a JSON
 * request. The picture button opens a chooser dialog; onActivityResult resolves the picked image's
 * path, shows a thumbnail of about 100 by 100 pixels and keeps the file as attachmentFile.
 * submitFeedback checks the email and message, cuts the fields to length limits, shows a progress
 * dialog and starts FeedbackSendThread. That thread builds the request with device data and a
 * base64 JPEG of the attachment, then hands it to HttpRequester with FeedbackResponseHandler.
 */
package obbetra.filexpert.activity.slide;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;

import valvolio.Gfile.GFile;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.BackClickListener;
import obbetra.filexpert.helper.FeedbackInfo;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.feprogress.FeProgressDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DeviceUtils;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.http.ApiUrls;
import obbetra.filexpertcore.utils.http.HttpRequester;
import obbetra.filexpertcore.utils.statistics.ChannelUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class FeedbackActivity extends AppCompatActivity
{
  private EditText emailEdit;
  private EditText subjectEdit;
  private EditText messageEdit;
  ImageView addPictureView;
  /**
   * Request code compared in onActivityResult to recognise the picker's result.
   */
  int pickImageRequestCode=10;
  /**
   * Last picked picture; stays null, giving an empty attachment array, until a pick resolves to an
   * existing file.
   */
  File attachmentFile=null;
  FeProgressDialog progressDialog;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_layout);

    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.toolbar_back);
    toolbar.setTitle(R.string.slide_feedback);
    toolbar.inflateMenu(R.menu.menu_feedback);
    toolbar.setOnMenuItemClickListener(new FeedbackMenuClickListener(this));
    toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
    toolbar.setNavigationOnClickListener(new BackClickListener(this));

    emailEdit = ((EditText)findViewById(R.id.edt_send_name));
    subjectEdit = ((EditText)findViewById(R.id.edt_subject));
    messageEdit = ((EditText)findViewById(R.id.edt_message));

    // The saved user name fills the email field only when it is a valid address.
    String userName = SettingsStore.getInstance().getString("feUsername", "");
    if ((!TextUtils.isEmpty(userName)) && (CommonUtils.isValidEmail(userName)))
      emailEdit.setText(userName);

    addPictureView = ((ImageView)findViewById(R.id.img_add_pic));

    // Ripple background only from Lollipop on, where ripple drawables exist.
    if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP)
      addPictureView.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);

    addPictureView.setOnClickListener(new AddPictureClickListener(this));
  }

  private void showImagePickerDialog(int requestCode)
  {
    FeDialog.Builder builder = new FeDialog.Builder(this);
    builder.setTitle(R.string.tip);
    // -1 starts with no item checked; the chosen item goes to ImagePickerClickListener.
    builder.setSingleChoiceItems(R.array.image_picker, -1, new ImagePickerClickListener(this, builder));
    builder.setNegativeButton(R.string.cancel, null);
    builder.create().show();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    String selectionPath;
    if (requestCode == this.pickImageRequestCode)
    {
      // Cancelled or empty results leave the current attachment unchanged.
      if (resultCode == RESULT_OK)
      {
        if (data != null)
        {
          Uri uri = data.getData();
          // The _data column holds a file path for media store uris.
          String[] projection = { "_data" };
          Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
          if (cursor != null)
          {
            int column = cursor.getColumnIndex(projection[0]);
            // A missing column or empty cursor gives a null path, which skips the attachment.
            selectionPath = (cursor.moveToFirst() && column >= 0) ? cursor.getString(column) : null;
            cursor.close();
          }
          else
          {
            selectionPath = uri.getEncodedPath();
            if (selectionPath.startsWith("file://"))
              selectionPath = selectionPath.substring("file://".length() + selectionPath.indexOf("file://"));
          }
          if ((selectionPath != null) && (selectionPath.length() > 0))
          {
            File file = GFile.fromPath(selectionPath);
            // A path to a missing file leaves the earlier attachment and thumbnail unchanged.
            if (!file.exists())
            {
              return;
            }
            else
            {
              Bitmap bitmap = decodeSampledBitmap(file, 100, 100);
              addPictureView.setImageBitmap(bitmap);
              attachmentFile=file;
            }
          }
        }
      }
    }
  }

  /**
   * Reads the bounds first, then decodes with a sample size aimed at the given size; a
   * non-positive size decodes at full size, and a missing file or running out of memory returns
   * null.
   */
  public Bitmap decodeSampledBitmap(File file, int width, int height)
  {
    if ((file == null) || (!file.exists()))
      return null;
    BitmapFactory.Options options = null;
    if ((width > 0) && (height > 0))
    {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file.getPath(), options);

      // The smaller side is the side limit and width times height the pixel limit: 100 by 100
      // gives 100 and 10000.
      options.inSampleSize = chooseSampleSize(options, Math.min(width, height), width * height);
      options.inJustDecodeBounds = false;
      options.inInputShareable = true;
      options.inPurgeable = true;
    }
    try
    {
      return BitmapFactory.decodeFile(file.getPath(), options);
    }
    catch (OutOfMemoryError error)
    {
      error.printStackTrace();
    }
    return null;
  }

  // rounds up to a power of two up to 8, above that to a multiple of 8
  public static int chooseSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
  {
    // Example: a raw 35 becomes (35 + 7) / 8 * 8 = 40; a raw 7 doubles 1, 2, 4, 8 and becomes 8.
    int sampleSize=calculateInSampleSize(options, minSideLength, maxNumOfPixels);
    int res=1;
    if (sampleSize <= 8)
    {
      while (res < sampleSize)
        res <<= 1;
    }
    else
      res = (sampleSize + 7) / 8 * 8;
    return  res;
  }

  /**
   * lowerBound is the smallest factor meeting the pixel limit, upperBound the largest keeping the
   * smaller side at least minSideLength; -1 turns a limit off. Example for 4000 by 3000 with 100
   * and 10000: lower = ceil(sqrt(1200)) = 35, upper = min(40, 30) = 30, so 35 is returned.
   */
  private static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
  {
    double w = options.outWidth;
    double h = options.outHeight;
    int lowerBound = maxNumOfPixels == -1 ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    int upperBound = minSideLength== -1? 128: (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
    // When the two limits conflict, the pixel limit wins.
    if (upperBound < lowerBound)
      return lowerBound;
    else
    {
      if ((maxNumOfPixels == -1) && (minSideLength == -1))
      {
        return 1;
      }
      else if(minSideLength!=-1)
      {
        // With a side limit and no conflict, the side bound decides: 1000 by 1000 gives lower 10
        // and upper 10, returning 10.
        return upperBound;
      }

      return lowerBound;
    }
  }

  protected void onResume()
  {
    super.onResume();
    // Reports resume and pause to the AppsFlyer SDK for its session tracking.
    AppsFlyerLib.onActivityResume(this);
  }

  protected void onPause()
  {
    super.onPause();
    AppsFlyerLib.onActivityPause(this);
  }

  public void submitFeedback()
  {
    String message = this.messageEdit.getText().toString().trim();
    String email = this.emailEdit.getText().toString().trim();
    String subject = this.subjectEdit.getText().toString().trim();
    // The email is checked first, so its toast shows even when the message is also empty.
    if ((TextUtils.isEmpty(email)) || (!CommonUtils.isValidEmail(email)))
      CommonUtils.showToast(this, R.string.feedback_email_wrong_tip);
    else
    {
      if (TextUtils.isEmpty(message))
      {
        CommonUtils.showToast(this, R.string.feedback_message_empty_tip);
        return;
      }
      EventStatistics.recordEvent(402);
      // Limits, applied after trimming: message 2000 characters, email 100, subject 50.
      if (message.length() > 2000)
        message = message.substring(0, 2000).toString();
      if (email.length() > 100)
        email = email.substring(0, 100).toString();
      if (subject.length() > 50)
        subject = subject.substring(0, 50).toString();
      this.progressDialog = new FeProgressDialog(this);
      this.progressDialog.showProgress();
      // Sending runs on its own thread so the network call stays off the UI thread.
      new FeedbackSendThread(this, message, email, subject).start();
    }
  }

  private void sendFeedback(String message, String email, String subject)
    throws JSONException
  {
    // Supplies the language and version for the request.
    FeedbackInfo info = new FeedbackInfo(this);

    // The top level holds Data plus Mcode, Code derived from it by MimeUtils.sign, Pid and Lang;
    // Data holds the device, message, contact and attachment fields.
    JSONObject request = new JSONObject();
    JSONObject requestData = new JSONObject();
    request.put("Data", requestData);
    String mCode = MimeUtils.getMachineCode(this);
    request.put("Mcode", mCode);
    request.put("Code", MimeUtils.sign(mCode, "YOUR_FEEDBACK_SIGN_KEY"));
    request.put("Pid", "fe");
    request.put("Lang", info.language);
    requestData.put("Ver", info.version);
    requestData.put("Os", DeviceUtils.getOsVersion());
    requestData.put("Device", Build.MODEL);
    requestData.put("Message", message);

    requestData.put("Subject", subject);
    requestData.put("Email", email);

    requestData.put("UserName", "");
    requestData.put("Channel", ChannelUtils.getChannel(this));
    JSONArray attachments = buildAttachments();
    requestData.put("Attachments", attachments);
    // The outcome goes to FeedbackResponseHandler, the same class FeedbackSendThread calls when
    // the request cannot be built.
    HttpRequester.request(ApiUrls.getFeedbackUrl(), 1, request, new FeedbackResponseHandler(this));
  }

  /**
   * At most one entry, mapping the file name to a data uri of the picture; with no attachment the
   * array is empty.
   */
  public JSONArray buildAttachments()
  {
    JSONArray attachments = new JSONArray();
    try
    {
      if (this.attachmentFile != null)
      {
        JSONObject attachment = new JSONObject();
        String encodeResult = encodeImageBase64(this.attachmentFile.getPath());
        // If the picture cannot be decoded, putting null removes the key, so an empty object is
        // still added.
        if (encodeResult != null)
        {
          encodeResult = "data:image/jpeg;base64," + encodeResult;
        }
        attachment.put(this.attachmentFile.getName(), encodeResult);
        attachments.put(attachment);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return  attachments;
  }

  public String encodeImageBase64(String path)
  {
    Bitmap bitmap = BitmapFactory.decodeFile(path);
    if (bitmap == null)
      return null;

    java.io.ByteArrayOutputStream outputStream=new java.io.ByteArrayOutputStream();
    // JPEG quality 10 keeps the payload small; Base64.DEFAULT wraps the output into lines.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream);
    return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
  }

  /** The picture button asks where the attachment comes from. */
  static class AddPictureClickListener implements android.view.View.OnClickListener
  {
    private final FeedbackActivity activity;

    AddPictureClickListener(FeedbackActivity activity)
    {
      this.activity = activity;
    }

    public void onClick(android.view.View v)
    {
      activity.showImagePickerDialog(activity.pickImageRequestCode);
    }
  }

  /** Sends the feedback off the UI thread; a request that cannot be built ends the wait. */
  static class FeedbackSendThread extends Thread
  {
    private final FeedbackActivity activity;
    private final String message;
    private final String email;
    private final String subject;

    FeedbackSendThread(FeedbackActivity activity, String message, String email, String subject)
    {
      this.activity = activity;
      this.message = message;
      this.email = email;
      this.subject = subject;
    }

    public void run()
    {
      try
      {
        activity.sendFeedback(message, email, subject);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        // Reports failure through the response handler, here called on the worker thread.
        new FeedbackResponseHandler(activity).onResponse(false, null);
      }
    }
  }
}
