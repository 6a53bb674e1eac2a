/*
 * Static helpers that build and show this app's modal dialogs in three ways. The trial, store and
 * upgrade prompts build a plain Dialog from a layout on the UI thread and show it only while the
 * activity is not finishing. Confirm and message dialogs use CustomDialog.Builder, where the
 * positive button may run a caller-supplied Runnable or listener. These are shown either directly
 * with create().show() or through DialogManager.showDialog. Info dialogs use DialogView.Builder,
 * whose buttons close through DialogManager.dismissCurrent rather than the dialog passed to the
 * listener. The class keeps no state of its own; the one persisted value is a timestamp that
 * showTrialExpired saves when its dialog is closed with Back.
 */
package obbetra.filexpert.view.operation.viewhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import obbetra.filexpert.R;
import obbetra.filexpert.common.statistics.EventReporter;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.view.activity.store.StoreActivity;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

/**
 * 负责触发对话框
 * */
public class DialogHelper {

  /**
   * Posts all view work to the UI thread, so callers may invoke it from any thread. The layout's
   * own texts and image are left as they are, unlike in showStorePrompt, which reuses the same
   * layout.
   */
  public static void showTrialExpired(final Activity activity) {
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // With no title and outside touches ignored, the dialog can only be closed by Back or by
        // one of the two buttons.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.bm, null);
        // Dialog点击返回键触发事件
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode,
              KeyEvent event) {
            boolean retVal = true;

            // A repeat count of 0 means a held Back key acts only once. Returning true consumes
            // the key, so default handling does not also run; other keys return false and keep
            // their normal behaviour.
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
              dialog.dismiss();
              // 保存升级提醒的时间
              PreferenceUtils.putLong3(activity, "TIME",
                  new Date().getTime());
              retVal = true;
            } else {
              retVal = false;
            }
            return retVal;
          }
        });

        TextView cancleButton = (TextView) view
            .findViewById(R.id.jj);
        TextView updateButton = (TextView) view
            .findViewById(R.id.jk);
        // Both buttons get listeners from the same factory with the same arguments, so neither is
        // wired differently from the other.
        cancleButton.setOnClickListener(DensityUtils.createDismissListener(activity, dialog));
        updateButton.setOnClickListener(DensityUtils.createDismissListener(activity, dialog));

        dialog.setContentView(view);
        // 如果关闭对话框时，发现当前需要升级的Activity已经finish了，可能会报错
        if (!activity.isFinishing()) {
          dialog.show();
        }
      }
    });
  }

  /**
   * The caller's listener runs on the positive button, while the negative one has an empty
   * listener. The dialog is handed to the one-argument DialogManager.showDialog rather than shown
   * directly.
   */
  public static void showConfirmDialog(Activity context, DialogInterface.OnClickListener runnable) {
    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setMessage(R.string.gm)
        .setPositiveButton(context.getString(R.string.nx), runnable)
        .setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
        });

    DialogManager.showDialog(builder.create());
  }

  /**
   * Reuses the trial layout but relabels both buttons and fills the image and message from
   * content. The type value is passed unchanged to StoreActivity.start. Back here only dismisses
   * and saves no time.
   */
  public static void showStorePrompt(final Activity activity, String content, final int type) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.bm, null);

        // Dialog点击返回键触发事件
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean retVal = true;

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
              dialog.dismiss();
              retVal = true;
            } else {
              retVal = false;
            }
            return retVal;
          }
        });

        TextView cancleButton = (TextView) view.findViewById(R.id.jj);
        cancleButton.setText(activity.getString(R.string.c5));

        TextView updateButton = (TextView) view.findViewById(R.id.jk);
        updateButton.setText(activity.getString(R.string.a0_));

        ImageView graphView = (ImageView) view.findViewById(R.id.jh);
        graphView.setBackgroundResource(R.drawable.qr);

        TextView trialView = (TextView) view.findViewById(R.id.ji);
        trialView.setText(content);

        // 点击后，取消提示
        cancleButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });

        // 点击后，跳转升级界面
        updateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is dismissed before StoreActivity starts, so it does not stay on the
            // activity underneath.
            dialog.dismiss();
            StoreActivity.start(activity, type);
          }
        });

        dialog.setContentView(view);
        // 如果关闭对话框时，发现当前需要升级的Activity已经finish了
        if (!activity.isFinishing()) {
          dialog.show();
        }
      }
    });
  }

  /**
   * Shows a fixed string as a one-button message through showMessage.
   */
  public static void showNotice(Context context) {
    showMessage(context, context.getString(R.string.qb));
  }

  /**
   * layoutId is passed to TextView.setText(int), so it must be a string resource id. The dialog
   * has no buttons and uses the false flag of DialogManager.showDialog, where
   * showMessageWithButton passes true.
   */
  public static void showInfoView(Context context, int layoutId) {
    final DialogView.Builder builder = new DialogView.Builder(context);
    View view = View.inflate(context, R.layout.bw, null);
    TextView textView =  (TextView) view.findViewById(R.id.jm);
    textView.setText(layoutId);
    builder.setView(view);
    DialogManager.showDialog(context, builder.create(), false);
  }

  /**
   * Both arguments are string resource ids. The single button closes through
   * DialogManager.dismissCurrent, not through the dialog argument.
   */
  public static void showMessageWithButton(Context context, int message, int buttonName) {
    final DialogView.Builder builder = new DialogView.Builder(context);
    builder.setMessage(message);
    builder.setPositiveButton(buttonName, new OperationDialog.OnButtonClickListener() {
      public void onClick(OperationDialog dialog, int which) {
        DialogManager.dismissCurrent();
      }
    });

    DialogManager.showDialog(context, builder.create(), true);
  }

  /**
   * Both button labels, the title and the message are string resource ids. A null runnable is
   * allowed, and then the positive button runs nothing of its own.
   */
  public static void showTitledConfirm(Context context, int title, int message, int buttonNoName, int buttonYesName, final Runnable runnable) {
    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setNegativeButton(buttonNoName, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.setPositiveButton(buttonYesName, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (runnable != null) {
          runnable.run();
        }
      }
    });

    builder.create().show();
  }

  /**
   * Same as showTitledConfirm without a title. The dialog is shown directly, not through
   * DialogManager.
   */
  public static void showRunnableConfirm(Context context, int message, int buttonNoName, int buttonYesName, final Runnable runnable) {
    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setMessage(message);
    builder.setNegativeButton(buttonNoName, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.setPositiveButton(buttonYesName, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (runnable != null) {
          runnable.run();
        }
      }
    });

    builder.create().show();
  }

  /**
   * Same as showTitledConfirm except that the message is a ready-made String rather than a
   * resource id.
   */
  public static void showTitledRunnableConfirm(Context context, int title, String message, int buttonNoName, int buttonYesName, final Runnable runnable) {
    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setNegativeButton(buttonNoName, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.setPositiveButton(buttonYesName, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (runnable != null) {
          runnable.run();
        }
      }
    });

    builder.create().show();
  }

  /**
   * Shares R.layout.fj with showDetailedInfo. The given text goes into the name field and a fixed
   * string into the field that showDetailedInfo uses for the path; the third field keeps its
   * layout default.
   */
  public static void showTextDialog(Context context, String text) {
    final DialogView.Builder builder = new DialogView.Builder(context);
    View view = View.inflate(context, R.layout.fj, null);
    TextView nameView = (TextView) view.findViewById(R.id.db);
    TextView tagView = (TextView) view.findViewById(R.id.xf);

    nameView.setText(text);
    tagView.setText(R.string.de);

    builder.setTitle(R.string.op);
    builder.setView(view);
    builder.setPositiveButton(R.string.cm, new OperationDialog.OnButtonClickListener() {
      public void onClick(OperationDialog dialog, int which) {
        DialogManager.dismissCurrent();
      }
    });

    DialogManager.showDialog(context, builder.create());
  }

  /**
   * Like showConfirmDialog, but with fixed button labels, a String message and an optional
   * Runnable. A null runnable leaves the positive button with no action of its own.
   */
  public static void showConfirmText(Context context, String message, final Runnable runnable) {
    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setMessage(message);
    builder.setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (runnable != null) {
          runnable.run();
        }
      }
    });

    DialogManager.showDialog(builder.create());
  }

  /**
   * Uses its own layout, with the update and cancel ids in that order. The update button always
   * opens StoreActivity with type 0. As in showStorePrompt, Back only dismisses.
   */
  public static void showUpgradePrompt(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.bu, null);

        // Dialog点击返回键触发事件
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean retVal = true;

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
              dialog.dismiss();
              retVal = true;
            } else {
              retVal = false;
            }
            return retVal;
          }
        });

        TextView updateButton = (TextView) view.findViewById(R.id.k0);
        TextView cancleButton = (TextView) view.findViewById(R.id.k1);

        // 点击后，取消提示
        cancleButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });

        // 更新按钮，点击后跳转
        updateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            StoreActivity.start(activity, 0);
        }
      });

      // The content view is set only after both listeners are attached to views inside it.
      dialog.setContentView(view);
      // 如果关闭对话框时，发现当前需要升级的Activity已经finish了
      if (!activity.isFinishing()) {
          dialog.show();
        }
      }
    });
  }

  /**
   * Shows a fixed warning string through showMessage.
   */
  public static void showWarning(Context context) {
    showMessage(context, context.getString(R.string.qd));
  }

  /**
   * Fills the shared layout from one path: the display name, a fixed label and the display path.
   * Both come from FileUtils, so the raw path is never shown as is.
   */
  public static void showDetailedInfo(final Context context, final String path) {
    View view = View.inflate(context, R.layout.fj, null);
    TextView nameView = (TextView) view.findViewById(R.id.db);
    TextView userView = (TextView) view.findViewById(R.id.xe);
    TextView routeView = (TextView) view.findViewById(R.id.xf);

    nameView.setText(FileUtils.getDisplayName(path));
    userView.setText(R.string.lq);
    routeView.setText(FileUtils.getDisplayPath(path));

    final DialogView.Builder builder = new DialogView.Builder(context);
    builder.setTitle(R.string.op);
    builder.setView(view);
    builder.setNegativeButton(R.string.c5, new OperationDialog.OnButtonClickListener() {
      public void onClick(OperationDialog dialog, int which) {
        DialogManager.dismissCurrent();
      }

    });
    builder.setPositiveButton(R.string.gu, new OperationDialog.OnButtonClickListener() {
      public void onClick(OperationDialog dialog, int which) {
        // The dialog is closed first. The event is then reported only when ModelRegistry finds an
        // AccountInfo for the path; with no match, the button just closes. Event 512 carries the
        // account id, its resolved name and the display path.
        DialogManager.dismissCurrent();
        AccountInfo accountInfo = ModelRegistry.matchItemByPath(path);
        if (accountInfo != null) {
          EventReporter.report(512, accountInfo.getId(),
                               context.getString(accountInfo.getNameResId()),
                               FileUtils.getDisplayPath(path));
        }
      }
    });
    DialogManager.showDialog(context, builder.create());
  }

  public static void showErrorMessage(Context context) {
    showMessage(context, context.getString(R.string.ep));
  }

  /**
   * The message is appended after a fixed prefix and one space. For example, "disk full" is shown
   * as the prefix string followed by " disk full". The positive button cancels the dialog
   * explicitly.
   */
  public static void showPrefixedError(Context context, String message) {
    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setMessage(context.getString(R.string.nr) + " " + message);
    builder.setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    builder.create().show();
  }

  /**
   * Delegates to showMessageWithButton with fixed message and button resources.
   */
  public static void showDefaultDialog(Context context) {
    showMessageWithButton(context, R.string.y2, R.string.nx);
  }

  /**
   * Shared by showNotice, showWarning and showErrorMessage. It has one positive button with an
   * empty listener and is shown directly, not through DialogManager.
   */
  public static void showMessage(Context context, String content) {
    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
    builder.setMessage(content);
    builder.setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.create().show();
  }

  /**
   * Builds the dialog without showing it, so the caller owns showing and dismissing it. 8 is the
   * value of View.GONE, so the action part starts out hidden.
   */
  public static LoadingDialog buildMessageDialog(Context context, String message) {
    LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(context);
    // setMessage returns the builder, which allows setActionVisibility to be chained.
    builder.setMessage(message).setActionVisibility(8);
    return builder.build();
  }

  /**
   * Title and message are fixed resources, and the single button closes through
   * DialogManager.dismissCurrent.
   */
  public static void showRetryDialog(Context context) {
    final DialogView.Builder builder = new DialogView.Builder(context);
    builder.setTitle(R.string.y6);
    builder.setMessage(R.string.y7);
    builder.setPositiveButton(R.string.nx, new OperationDialog.OnButtonClickListener() {
      public void onClick(OperationDialog dialog, int which) {
        DialogManager.dismissCurrent();
      }
    });

    DialogManager.showDialog(context, builder.create());
  }

  /**
   * The confirm button starts the platform's Wi-Fi settings screen from the given context. If no
   * activity handles that action, startActivity throws ActivityNotFoundException.
   */
  public static void showWifiPrompt(final Context context) {
    showRunnableConfirm(context, R.string.n5, R.string.c5, R.string.n7, new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        context.startActivity(intent);
      }
    });
  }
}
