/*
 * Builds a dialog from one inflated layout that holds a title panel, a content area and a button
 * row, and fills them through setTitle, setMessage, addCustomView, setItems and setButton. The
 * content area holds one thing at a time: addCustomView clears it before adding, and setMessage
 * and setItems both go through it, so a later call replaces earlier content. Whether a title is
 * set decides if a small spacer goes above the content, so setTitle has to run first.
 * Builder.create applies its stored values in that order, then the buttons and listeners. A button
 * click closes the dialog before the listener is told.
 */
package obbetra.filexpert.view.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;

public class CustomDialog extends Dialog implements Serializable {
  private RelativeLayout buttonPanel;
  private RelativeLayout titlePanel;
  private LinearLayout contentLayout;
  private TextView positiveButton, neutralButton, negativeButton, extraButton;
  private ImageView titleIcon;
  private TextView titleView;
  private boolean multiChoice = false;
  private boolean singleChoice = false;
  private int checkedItem;
  private boolean[] checkedItems;
  private boolean hasTitle = false;
  private Context context;

  /**
   * The constructor is protected, so callers go through Builder. init must run here because every
   * other method uses the views it looks up.
   */
  protected CustomDialog(Context context) {
    super(context, R.style.h8);
    this.context = context;
    init();
  }

  /**
   * setContentView has to come before the lookups, which search the inflated layout. By default a
   * touch outside the dialog cancels it.
   */
  private void init() {
    setContentView(R.layout.bl);
    initTitleView();
    initContentLayout();
    initButtons();
    setCanceledOnTouchOutside(true);
  }

  private void initTitleView() {
    titleView = (TextView) findViewById(R.id.db);
  }

  private void initContentLayout() {
    contentLayout = (LinearLayout) findViewById(R.id.jf);
  }

  private void initButtons() {
    buttonPanel = (RelativeLayout) findViewById(R.id.jg);
    titlePanel = (RelativeLayout) findViewById(R.id.je);
    titleIcon = (ImageView) findViewById(R.id.da);
    positiveButton = (TextView) findViewById(R.id.in);
    neutralButton = (TextView) findViewById(R.id.io);
    negativeButton = (TextView) findViewById(R.id.im);
  }

  /**
   * Maps the Dialog button constants to a view. An unrecognised value falls back to the negative
   * button, and 0 selects extraButton but reports the neutral constant to the listener.
   */
  public void setButton(int whichButton, CharSequence text, final OnClickListener listener) {
    TextView tv;
    final int which;
    switch (whichButton) {
      case BUTTON_POSITIVE:
        tv = positiveButton;
      which = BUTTON_POSITIVE;
      break;
      case BUTTON_NEGATIVE:
        tv = negativeButton;
      which = BUTTON_NEGATIVE;
      break;
      case BUTTON_NEUTRAL:
        tv = neutralButton;
      which = BUTTON_NEUTRAL;
      break;
      case 0:
        tv = extraButton;
      which = BUTTON_NEUTRAL;
      break;
      default:
        tv = negativeButton;
      which = BUTTON_NEGATIVE;
      break;
    }

    // A null text hides this button, and hides the whole row once every button is hidden.
    // extraButton counts as hidden while it is null.
    if (text == null) {
      tv.setVisibility(View.GONE);
      if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE && neutralButton.getVisibility() == View.GONE && (extraButton == null || extraButton.getVisibility() == View.GONE)) {
        buttonPanel.setVisibility(View.GONE);
      }
    } else {
      buttonPanel.setVisibility(View.VISIBLE);
      tv.setVisibility(View.VISIBLE);
      tv.setText(text);
      Log.e("fedialog", "====" + text);
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The negative button cancels, which also fires any cancel listener, while the others
          // only dismiss. The listener runs after the dialog closes and receives the constant
          // chosen above.
          if (which == BUTTON_NEGATIVE) {
            cancel();
          } else {
            dismiss();
          }
          if (listener != null) {
            listener.onClick(CustomDialog.this, which);
          }
        }
      });
    }
  }

  /**
   * Replaces all content. Without a title, a 12dp empty TextView goes in first so the content does
   * not touch the dialog's top edge. A null view leaves the area empty.
   */
  public void addCustomView(View view) {
    contentLayout.removeAllViews();
    if (view != null) {
      if (!hasTitle) {
        //内容到顶部边距
        TextView tv = new TextView(context);
        tv.setTextSize(18);
        LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(12));
        contentLayout.addView(tv, params);
      }
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams
              (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      contentLayout.addView(view, params);
    }
  }

  /**
   * A null message clears the content. Otherwise a message layout already in the content area is
   * reused, so repeated calls update the same views. Linkify.ALL turns links in the text into
   * clickable spans, and the scrolling movement method lets long text scroll inside its view.
   */
  public void setMessage(CharSequence message, boolean messageLinkify) {
    if (message == null) {
      contentLayout.removeAllViews();
    } else {
      if (!hasTitle) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(12)));
        contentLayout.addView(tv);
      }
      View messageLayout = contentLayout.findViewById(R.id.jl);
      if (messageLayout == null) {
        messageLayout = LayoutInflater.from(context).inflate(R.layout.bo, null);
      }
      TextView messageView = (TextView) messageLayout.findViewById(R.id.jm);
      if (messageLinkify) {
        messageView.setAutoLinkMask(Linkify.ALL);
      }
      messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
      messageView.setText(message);
      addCustomView(messageLayout);
    }
  }

  public void setCanceledOnTouchOutside(boolean cancel) {
    super.setCanceledOnTouchOutside(cancel);
  }

  public void setOnCancelListener(OnCancelListener listener) {
    super.setOnCancelListener(listener);
  }

  public void setOnDismissListener(OnDismissListener listener) {
    super.setOnDismissListener(listener);
  }

  @Override
  public void setTitle(int titleId) {
    setTitle(context.getText(titleId));
  }

  /**
   * hasTitle is recorded here, and later content calls read it to decide on the spacer. A null
   * title hides the whole panel. The icon is shown only when the title equals one string resource;
   * otherwise its visibility stays as it was.
   */
  @Override
  public void setTitle(CharSequence title) {
    //设置对话框标题
    if (title == null) {
      hasTitle = false;
      titleIcon.setVisibility(View.GONE);
      titleView.setVisibility(View.GONE);
      titlePanel.setVisibility(View.GONE);
    } else {
      hasTitle = true;
      if (title.equals(context.getResources().getString(R.string.bl))) {
        titleIcon.setVisibility(View.VISIBLE);
      }
      titlePanel.setVisibility(View.VISIBLE);
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    }
  }

  /**
   * Holds values until create runs. Button texts left unset leave their buttons untouched, and
   * cancelable only changes the dialog when it is set to false.
   */
  public static class Builder implements Serializable {
    private Context context;
    private boolean cancelable = true;
    private CharSequence title;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private CharSequence positiveText, neutralText, negativeText;
    private CharSequence message;
    private boolean messageLinkify;
    private OnClickListener positiveListener, neutralListener, negativeListener;
    private View customView;
    private OnClickListener itemsListener;
    private CharSequence[] items;
    private CustomDialog dialog;
    private boolean singleChoice = false;
    private boolean multiChoice = false;
    int checkedItem;
    boolean[] checkedItems;

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * Creates and shows in one step, so the returned dialog is already visible.
     */
    public CustomDialog show() {
      CustomDialog alertDialog = create();
      alertDialog.show();
      return alertDialog;
    }

    public Builder setTitle(int titleId) {
      this.title = context.getText(titleId);
      return this;
    }

    public Builder setPositiveButton(int textId,
        OnClickListener listener) {
      this.positiveText = context.getText(textId);
      this.positiveListener = listener;
      return this;
    }

    public Builder setMessage(int messageId, boolean messageLinkify) {
      this.message = context.getText(messageId);
      this.messageLinkify = messageLinkify;
      return this;
    }

    public Builder setCancelListener(OnCancelListener listener) {
      this.cancelListener = listener;
      return this;
    }

    public Builder setCustomView(View customView) {
      this.customView = customView;
      return this;
    }

    public Builder setView(View customView) {
      return setCustomView(customView);
    }

    public Builder setTitle(CharSequence title) {
      this.title = title;
      return this;
    }

    public Builder setMessage(CharSequence message) {
      this.setMessage(message, false);
      return this;
    }

    public Builder setPositiveButton(CharSequence positiveText,
        OnClickListener listener) {
      this.positiveText = positiveText;
      this.positiveListener = listener;
      return this;
    }

    public Builder setMessage(CharSequence message, boolean messageLinkify) {
      this.message = message;
      this.messageLinkify = messageLinkify;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    /**
     * Each call makes a new dialog and keeps it in the dialog field. The title goes first so that
     * message and custom view see hasTitle when deciding on the spacer. A custom view given along
     * with a message replaces it, because addCustomView clears the area. The choice flags are
     * copied before setItems because it reads them to pick an adapter.
     */
    public CustomDialog create() {
      dialog = new CustomDialog(context);
      if (cancelable == false) {
        dialog.setCancelable(false);
      }

      if (title != null) {
        dialog.setTitle(title);
      }

      if (message != null) {
        dialog.setMessage(message, messageLinkify);
      }

      if (customView != null) {
        dialog.addCustomView(customView);
      }

      if (items != null) {
        dialog.multiChoice = multiChoice;
        dialog.singleChoice = singleChoice;
        dialog.checkedItem = checkedItem;
        dialog.checkedItems = checkedItems;
        dialog.setItems(items, itemsListener);
      }

      if (positiveText != null) {
        dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
      }

      if (negativeText != null) {
        dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
      }

      if (neutralText != null) {
        dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
      }

      if (cancelListener != null) {
        dialog.setOnCancelListener(cancelListener);
      }

      if (dismissListener != null) {
        dialog.setOnDismissListener(dismissListener);
      }

      return dialog;
    }

    public Builder setMessage(int messageId) {
      this.setMessage(messageId, false);
      return this;
    }

    public Builder setNegativeButton(int textId,
        OnClickListener listener) {
      this.negativeText = context.getText(textId);
      this.negativeListener = listener;
      return this;
    }

    public Builder setNeutralButton(CharSequence neutralText,
        OnClickListener listener) {
      this.neutralText = neutralText;
      this.neutralListener = listener;
      return this;
    }

    public Builder setNeutralButton(int textId,
        OnClickListener listener) {
      this.neutralText = context.getText(textId);
      this.neutralListener = listener;
      return this;
    }
  }

  /**
   * Looks for an existing list in the dialog before inflating one, then picks an adapter:
   * multiChoice wins over singleChoice, and with neither a plain item list is shown. Item clicks
   * pass the row position as the listener's which argument and never close the dialog.
   */
  public void setItems(final CharSequence[] items, final OnClickListener listener) {

    if (items == null) {
      contentLayout.removeAllViews();
    } else {
      ListView itemsListView = (ListView) findViewById(R.id.jp);
      if (itemsListView == null) {
        LayoutInflater inflater = LayoutInflater.from(context);
        itemsListView = (ListView) inflater.inflate(R.layout.bq, null);
      }
      if (multiChoice) {
        MultiChoiceAdapter adapter = new MultiChoiceAdapter(context, items, checkedItems);
        itemsListView.setAdapter(adapter);
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the row's check mark is flipped here. The listener gets the position, not the
            // new checked state.
            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.jr);
            checkedTextView.setChecked(!checkedTextView.isChecked());
            if (listener != null) {
              listener.onClick(CustomDialog.this, position);
            }
          }
        });
        addCustomView(itemsListView);
      } else if (singleChoice) {
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, checkedItem);
        itemsListView.setAdapter(adapter);
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moving the checked position and notifying the adapter rebinds the rows, so only the
            // tapped row shows as checked.
            adapter.setCheckedPosition(position);
            adapter.notifyDataSetChanged();
            if (listener != null) {
              listener.onClick(CustomDialog.this, position);
            }
          }
        });
        addCustomView(itemsListView);
      } else {
        ItemAdapter adapter = new ItemAdapter(context, items, checkedItems);
        itemsListView.setAdapter(adapter);
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
              listener.onClick(CustomDialog.this, position);
            }
          }
        });
        addCustomView(itemsListView);
      }
    }
  }
}
