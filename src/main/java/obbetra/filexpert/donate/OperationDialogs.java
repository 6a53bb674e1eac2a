/*
 * Builds a two-button message dialog about the companion app and shows it through DialogManager.
 * showDonateDialog fills fixed title and message strings and looks up the package for a code. The
 * negative button only dismisses; the positive one dismisses and then exits the app through
 * FileUtils.exitApp. Showing is delivered on the main thread through an Rx observable, with any
 * error printed.
 */
package obbetra.filexpert.donate;

import android.app.Activity;
import android.content.Context;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class OperationDialogs
{
  public static void showDonateDialog(Activity activity, int code)
  {
    showOperationDialog(activity, activity.getString(R.string.xc),
        activity.getString(R.string.hc),
        (String) DonateAppInfo.donatePackages.get(Integer.valueOf(code)));
  }

  public static void showOperationDialog(final Activity activity, String title, String text,
      final String packageName)
  {
    final OperationDialog.Builder builder = new OperationDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessageOnly(text);
    builder.setNegativeButton(R.string.c5, new OperationDialog.OnButtonClickListener()
    {
      @Override
      public void onClick(OperationDialog dialog, int which)
      {
        DialogManager.dismissCurrent();
      }
    });
    builder.setPositiveButton(R.string.xt, new OperationDialog.OnButtonClickListener()
    {
      @Override
      public void onClick(OperationDialog dialog, int which)
      {
        DialogManager.dismissCurrent();
        FileUtils.exitApp(activity);
      }
    });
    // The activity is emitted as a Context for DialogManager; create() runs inside the subscriber,
    // on the main thread.
    Observable.just(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(
        new Action1<Context>()
        {
          @Override
          public void call(Context context)
          {
            DialogManager.showDialog(context, builder.create(), true);
          }
        }, new Action1<Throwable>()
        {
          @Override
          public void call(Throwable throwable)
          {
            throwable.printStackTrace();
          }
        });
  }
}
