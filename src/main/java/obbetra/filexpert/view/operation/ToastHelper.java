/*
 * Shows short messages in two ways: styled toasts built on the library class a_2 through
 * buildToast, and platform Toasts inflated from layout g_. The typed and shortcut methods all
 * funnel into buildToast with a fixed type and, by default, a 16dp margin; the type selects the
 * colour resource passed to a_2. The platform-Toast methods each inflate a fresh layout and set
 * its text and colour, and they differ only in background drawable.
 */
package obbetra.filexpert.view.operation;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.a_2;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;

public class ToastHelper {

  /**
   * Every styled toast starts from this Style. Field g receives bottom-centre gravity, and h and i
   * both receive the margin converted from dp to px, so a margin of 16 yields the same pixel value
   * in both.
   */
  private static Style createToastStyle(int dpMargin) {
    Style style = new Style();
    style.c = 0xff000000;
    style.g = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    style.h = DensityUtils.dpToPx(dpMargin);
    style.i = DensityUtils.dpToPx(dpMargin);
    style.e = 1;
    return style;
  }

  /**
   * 以类型1显示信息Toast 参数 activity : 要显示该toast的Activity 参数 messageId ：toast显示的信息的资源ID
   */
  public static void showInfoToast(Activity activity, int messageId) {
    // Type 1 falls through to the default branch of buildToast and so gets the f_ colour.
    showTypedToast(activity, messageId, 1);
  }

  /**
   * 显示指定类型的Toast 参数 activity : 要显示该toast的Activity 参数 messageId ：toast显示的信息的资源ID 参数
   * type ： toast类型，决定背景色
   */
  public static void showTypedToast(Activity activity, int messageId, int type) {
    // The string resource is resolved on the activity, and the 16dp default margin is used. Only
    // showColoredToast lets a caller pick another margin.
    buildDefaultToast(activity, type).a(activity.getString(messageId)).n();
  }

  /**
   * 显示指定类型和边距的Toast 参数 activity : 要显示该toast的Activity 参数 messageId ：toast显示的信息的资源ID
   * 参数 type ： toast类型 参数 margin ：toast的边距(dp)
   */
  public static void showColoredToast(Activity activity, int messageId, int type, int margin) {
    buildToast(activity, type, margin).a(activity.getString(messageId)).n();
  }

  /**
   * 以类型3显示信息Toast 参数 activity : 要显示该toast的activity 参数 text ：toast上要显示的信息
   */
  public static void showInfoToastText(Activity activity, String text) {
    // Type 3 makes buildToast also call b(5) and apply the f9 colour.
    showTypedToastText(activity, text, 3);
  }

  public static void showTypedToastText(Activity activity, String text, int type) {
    buildDefaultToast(activity, type).a(text).n();
  }

  /**
   * 显示提示Toast 参数 context : 要显示该toast的Context 参数 messageId ：toast显示的信息的资源ID
   */
  public static void showNoticeToast(Context context, int messageId) {
    // Each call creates a new Toast and inflates the layout again. The text sits bottom-centre,
    // 16dp up from the edge, on background ac.
    Toast newToast = new Toast(context);
    LinearLayout layout =
        (LinearLayout) ((LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.g_, null);
    TextView temtv = (TextView) layout.findViewById(R.id.go);
    temtv.setText(messageId);
    temtv.setTextColor(context.getResources().getColor(R.color.fg));
    temtv.setBackgroundResource(R.drawable.ac);
    newToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, DensityUtils.dpToPx(16));
    newToast.setView(layout);
    newToast.show();
  }

  /**
   * 显示提示Toast 参数 context : 要显示该toast的context 参数 text ：toast上要显示的信息
   */
  public static void showNoticeToastText(Context context, String text) {
    Toast newToast = new Toast(context);
    LinearLayout layout =
        (LinearLayout) ((LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.g_, null);
    TextView temtv = (TextView) layout.findViewById(R.id.go);
    temtv.setText(text);
    temtv.setTextColor(context.getResources().getColor(R.color.fg));
    // Identical to showNoticeToast except that it takes literal text and uses the b5 background.
    temtv.setBackgroundResource(R.drawable.b5);
    newToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, DensityUtils.dpToPx(16));
    newToast.setView(layout);
    newToast.show();
  }

  /**
   * 以类型2显示Toast 参数 activity : 要显示该toast的activity 参数 messageId ：toast显示的信息的资源ID
   */
  public static void showWarningToast(Activity activity, int messageId) {
    showTypedToast(activity, messageId, 2);
  }

  /**
   * 以类型1和自定义边距显示Toast 参数 margin ：toast的边距(dp)
   */
  public static void showColoredWarningToast(Activity activity, int messageId, int margin) {
    // Passes type 1, so this shares the default f_ colour with showInfoToast; only the margin
    // differs.
    showColoredToast(activity, messageId, 1, margin);
  }

  /**
   * 显示错误Toast 参数 context : 要显示该toast的context 参数 messageId ：toast显示的信息的资源ID
   */
  public static void showErrorToast(Context context, int messageId) {
    // The resource is resolved first and then delegated, so both error variants use background cb.
    showErrorToastText(context, context.getString(messageId));
  }

  /**
   * 显示错误Toast 参数 context : 要显示该toast的context 参数 text ：toast上要显示的信息
   */
  public static void showErrorToastText(Context context, String text) {
    Toast newToast = new Toast(context);
    LinearLayout layout =
        (LinearLayout) ((LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.g_, null);
    TextView temtv = (TextView) layout.findViewById(R.id.go);
    temtv.setText(text);
    temtv.setTextColor(context.getResources().getColor(R.color.fg));
    temtv.setBackgroundResource(R.drawable.cb);
    newToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, DensityUtils.dpToPx(16));
    newToast.setView(layout);
    newToast.show();
  }

  /**
   * 以类型3显示Toast 参数 activity : 要显示该toast的Activity 参数 messageId ：toast显示的信息的资源ID
   */
  public static void showSuccessToast(Activity activity, int messageId) {
    showTypedToast(activity, messageId, 3);
  }

  /**
   * 构建Toast对象
   * 
   * @param activity 要显示该toast的Activity
   * @param type toast类型，决定背景色
   * @param margin toast的边距(dp)
   * @return 构建好的toast
   */
  public static a_2 buildToast(Activity activity, int type, int margin) {
    a_2 superToast = new a_2(activity, ToastHelper.createToastStyle(margin));
    // Example: showWarningToast calls showTypedToast with type 2, which leads to
    // buildToast(activity, 2, 16) and the f8 colour. Type 3 calls b(5) before applying f9. Type 1
    // and any unknown value get f_.
    switch (type) {
      case 2:
        superToast.a(activity.getResources().getColor(R.color.f8));
        break;
      case 3:
        superToast.b(5);
        superToast.a(activity.getResources().getColor(R.color.f9));
        break;
      default:
        superToast.a(activity.getResources().getColor(R.color.f_));
        break;
    }
    return superToast;
  }

  private static a_2 buildDefaultToast(Activity activity, int type) {
    return ToastHelper.buildToast(activity, type, 16);
  }
}
