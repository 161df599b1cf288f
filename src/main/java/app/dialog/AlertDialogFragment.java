/*
 * Builds a modal alert whose title, message or custom view, buttons and spoken summary come from a
 * chained builder. The builder fills a serializable Params object, which newInstance stores in the
 * fragment arguments under "params". The custom view and listener are not in that bundle, so
 * create sets them directly on the fragment. onCreate must read Params back before onCreateDialog
 * inflates the layouts and wires the buttons from it. Clicks, cancel and dismiss go to the
 * Listener, and AccessibleDialog speaks an "Alert: ..." summary.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.List;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

@Deprecated
public class AlertDialogFragment extends DialogFragment {

  /**
   * May be null; every callback site checks it before calling.
   */
  private Listener listener;
  private Params params;
  /**
   * When non-null, shown in place of the message text.
   */
  private View customView;

  /**
   * Only Params travels through the arguments bundle, which is sized for that single entry.
   */
  public static AlertDialogFragment newInstance( Builder builder) {
    AlertDialogFragment fragment = new AlertDialogFragment();
    Bundle args = new Bundle(1);
    args.putSerializable("params", builder.params);
    fragment.setArguments(args);
    return fragment;
  }

  private void setCustomView(View customView) {
    this.customView = customView;
  }

  @Deprecated
  public interface Listener {
    /**
     * Gets the fragment itself and runs before dismiss, so the dialog is still attached during the
     * call.
     */
    void onPositiveClick(AlertDialogFragment dialog);

    void onNegativeClick();

    void onCancelled();

    /**
     * Both button handlers call dismiss, so this also follows onPositiveClick or onNegativeClick.
     */
    void onDismissed();
  }

  @Deprecated
  public abstract static class AbstractListener implements Listener {
  }

  /**
   * A listener that does nothing on any event; subclasses override only what they need.
   */
  public static class ListenerAdapter extends AbstractListener {
    @Override
    public void onPositiveClick(AlertDialogFragment dialog) {
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onDismissed() {
    }
  }

  /**
   * In the *Res fields, -1 means unset. Where both a text and a resource are present,
   * onCreateDialog uses the text.
   */
  @Deprecated
  private static class Params implements Serializable {

    private boolean cancellable;
    private boolean showTitle;
    private String messageText;
    private String messageAccessibilityText;
    private String titleText;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Picks the horizontal or vertical button layout unless customButtonLayoutRes is set.
     */
    private Orientation orientation;
    private DialogType dialogType;
    private boolean useSystemFont;
    public boolean transparent;
    private boolean scrollable;

    private int titleRes;
    private int messageRes;
    private int positiveButtonRes;
    private int negativeButtonRes;

    private int customButtonLayoutRes;
    private int customDialogLayoutRes;
    public String accessibilityMessage;
    public TalkBackMode accessibilityTalkBackMode;
    public int accessibilityMessageRes;
    public boolean linkify;
    public boolean preventDuplicate;
  }

  public enum Orientation {
    VERTICAL, HORIZONTAL
  }

  /**
   * SUMMARY speaks the title, or the message when there is no title. ALL_CONTENT speaks the title
   * and message joined by a period. CUSTOM speaks accessibilityMessage.
   */
  public enum TalkBackMode {
    SUMMARY, ALL_CONTENT, CUSTOM
  }

  /**
   * The icon is shown beside the title only when the title row is visible.
   */
  @Deprecated
  public enum DialogType {
    INFO(DrawableIds.iconInfo, "Info"),
    WARNING(DrawableIds.iconWarning, "Warning"),
    ERROR(DrawableIds.iconError, "Error"),
    CRITICAL(DrawableIds.iconCritical, "Error");

    public final int icon;
    public final String description;

    DialogType(int icon, String description) {
      this.icon = icon;
      this.description = description;
    }
  }

  @Deprecated
  public static class Builder {

    private Params params;
    private View customView;
    private Listener listener;

    /**
     * Defaults give a non-cancellable dialog with no title, one "Ok" button in a horizontal
     * layout, and ALL_CONTENT speech.
     */
    public Builder() {
      params = new Params();
      params.cancellable = false;
      params.showTitle = false;
      params.positiveButtonText = "Ok";
      params.orientation = Orientation.HORIZONTAL;
      customView = null;
      params.useSystemFont = false;
      params.transparent = false;
      params.scrollable = false;

      params.titleRes = -1;
      params.messageRes = -1;
      params.positiveButtonRes = -1;
      params.negativeButtonRes = -1;
      params.customButtonLayoutRes = -1;
      params.customDialogLayoutRes = -1;

      params.accessibilityTalkBackMode = TalkBackMode.ALL_CONTENT;
      params.accessibilityMessageRes = -1;
    }

    /**
     * Also switches the mode to CUSTOM. A later setAccessibilityTalkBackMode call overrides that,
     * so call order matters.
     */
    public Builder setAccessibilityMessage(String text) {
      params.accessibilityMessage = text;
      params.accessibilityTalkBackMode = TalkBackMode.CUSTOM;
      return this;
    }

    /**
     * The listener is passed even when null, which clears any listener on the new fragment.
     */
    public AlertDialogFragment create() {
      AlertDialogFragment fragment = AlertDialogFragment.newInstance(this);
      if (customView != null) {
        fragment.setCustomView(customView);
      }
      fragment.setListener(listener);
      return fragment;
    }

    public Builder setCustomView(View customView) {
      this.customView = customView;
      return this;
    }

    /**
     * Clears the resource so this text is used. Passing null or "" therefore removes the positive
     * button, because its res is then -1.
     */
    public Builder setPositiveButtonText(String text) {
      params.positiveButtonText = text;
      params.positiveButtonRes = -1;
      return this;
    }

    public Builder setTransparent(boolean transparent) {
      this.params.transparent = transparent;
      return this;
    }

    public Builder setUseSystemFont(boolean useSystemFont) {
      this.params.useSystemFont = useSystemFont;
      return this;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * Setting a title, as text or as a resource, shows the title row.
     */
    public Builder setTitle(String text) {
      params.titleText = text;
      params.showTitle = true;
      return this;
    }

    public Builder setTitleRes(int titleRes) {
      params.titleRes = titleRes;
      params.showTitle = true;
      return this;
    }

    /**
     * Whatever the call order, a non-null text takes precedence over messageRes.
     */
    public Builder setMessage(String text) {
      params.messageText = text;
      return this;
    }

    public Builder setMessageRes(int messageRes) {
      params.messageRes = messageRes;
      return this;
    }

    /**
     * Clears the button text (the default "Ok" included), so the resource is used.
     */
    public Builder setPositiveButtonRes(int positiveButtonRes) {
      params.positiveButtonRes = positiveButtonRes;
      params.positiveButtonText = null;
      return this;
    }

    /**
     * There is no negative button by default: its text is null and its res is -1.
     */
    public Builder setNegativeButtonText(String text) {
      params.negativeButtonText = text;
      params.negativeButtonRes = -1;
      return this;
    }

    public Builder setNegativeButtonRes(int negativeButtonRes) {
      params.negativeButtonRes = negativeButtonRes;
      params.negativeButtonText = null;
      return this;
    }

    /**
     * Applied in onCreate through DialogFragment.setCancelable, which governs the back key and
     * outside touches.
     */
    public Builder setCancelable(boolean cancellable) {
      params.cancellable = cancellable;
      return this;
    }

    public Builder setAccessibilityTalkBackMode(TalkBackMode mode) {
      params.accessibilityTalkBackMode = mode;
      return this;
    }

    /**
     * Read by BaseActivity.showDialog: a dialog whose tag is already showing or queued is dropped.
     */
    public Builder setPreventDuplicate(boolean preventDuplicate) {
      params.preventDuplicate = preventDuplicate;
      return this;
    }
  }

  /**
   * Reads the arguments rather than the params field, so this works before onCreate has run.
   */
  public boolean isPreventDuplicate() {
    return ((Params) getArguments().getSerializable("params")).preventDuplicate;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Activity activity = getActivity();
    LayoutInflater inflater = activity.getLayoutInflater();

    ViewGroup dialogView;
    // Layout precedence is a custom dialog layout first, then the scrollable one, then the
    // default.
    if (this.params.customDialogLayoutRes != -1) {
      dialogView = (ViewGroup) inflater.inflate(this.params.customDialogLayoutRes, null);
    } else if (this.params.scrollable) {
      dialogView = (ViewGroup) inflater.inflate(LayoutIds.dialogScrollable, null);
    } else {
      dialogView = (ViewGroup) inflater.inflate(LayoutIds.dialog, null);
    }

    boolean isSystemFont = this.params.useSystemFont;
    // Requires the inflated layout to contain a dialogBackground view.
    if (this.params.transparent) {
      View background = dialogView.findViewById(ViewIds.dialogBackground);
      background.setBackgroundColor(Color.TRANSPARENT);
    }

    // Kept outside the if block because the spoken summary below uses it.
    String title = null;
    if (this.params.showTitle) {
      dialogView.findViewById(ViewIds.titleLayout).setVisibility(View.VISIBLE);
      dialogView.findViewById(ViewIds.titleDivider).setVisibility(View.VISIBLE);
      if (this.params.dialogType != null) {
        ImageView dialogTypeImage = dialogView.findViewById(ViewIds.dialogTypeIcon);
        dialogTypeImage.setImageResource(this.params.dialogType.icon);
        dialogTypeImage.setVisibility(View.VISIBLE);
      }
      if (this.params.titleText != null) {
        title = this.params.titleText;
      } else if (this.params.titleRes != -1) {
        title = this.getString(this.params.titleRes);
      }
      if (title != null) {
        TextView titleView = dialogView.findViewById(ViewIds.titleText);
        titleView.setText(title);
      }
    }

    String message = null;
    TextView dialogTextView = dialogView.findViewById(ViewIds.messageText);
    // A custom view hides the message and leaves message null, so the spoken summary can only use
    // the title.
    if (customView != null) {
      dialogTextView.setVisibility(View.GONE);
      ViewGroup customViewContainer = dialogView.findViewById(ViewIds.customViewContainer);
      customViewContainer.setVisibility(View.VISIBLE);
      ViewParent parent = customView.getParent();
      // A view may have only one parent, so it is detached from any earlier container first.
      // Otherwise addView would throw, for instance when the dialog is rebuilt for the same
      // retained instance.
      if (parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(customView);
      }
      customViewContainer.addView(customView);
    } else {
      if (this.params.messageText != null) {
        message = this.params.messageText;
      } else if (this.params.messageRes != -1) {
        message = this.getString(this.params.messageRes);
      }
      if (message != null) {
        if (params.linkify) {
          // FontLinkHelper sets the text before setupAccessibleLinks reads it back as a Spannable,
          // so these two calls must stay in this order.
          FontLinkHelper.linkify(activity, dialogTextView, message);
          // TalkBack linkify support
          setupAccessibleLinks(activity, dialogTextView);
        } else {
          dialogTextView.setText(message);
        }
        if (params.messageAccessibilityText != null) {
          dialogTextView.setContentDescription(params.messageAccessibilityText);
        }
      }
    }

    // A button exists when its text is non-empty or its resource is set.
    boolean hasPositiveButton = !TextUtils.isEmpty(this.params.positiveButtonText) || this.params.positiveButtonRes != -1;
    boolean hasNegativeButton = !TextUtils.isEmpty(this.params.negativeButtonText) || this.params.negativeButtonRes != -1;

    if (hasPositiveButton || hasNegativeButton) {
      int buttonLayoutRes;
      if (params.customButtonLayoutRes != -1) {
        buttonLayoutRes = this.params.customButtonLayoutRes;
      } else {
        buttonLayoutRes = this.params.orientation == Orientation.HORIZONTAL ? LayoutIds.buttonsHorizontal : LayoutIds.buttonsVertical;
      }
      View buttonsLayout = inflater.inflate(buttonLayoutRes, null);

      if (hasPositiveButton) {
        Button positiveButton = buttonsLayout.findViewById(ViewIds.positiveButton);
        // Each setter clears the other field, so a non-null text means the resource was not chosen
        // afterwards.
        if (this.params.positiveButtonText != null) {
          positiveButton.setText(this.params.positiveButtonText);
        } else {
          positiveButton.setText(this.params.positiveButtonRes);
        }
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // The listener runs before dismiss, which then triggers onDismissed.
            if (listener != null) {
              listener.onPositiveClick(AlertDialogFragment.this);
            }
            AlertDialogFragment.this.dismiss();
          }
        });
      }

      if (hasNegativeButton) {
        Button negativeButton = buttonsLayout.findViewById(ViewIds.negativeButton);
        if (this.params.negativeButtonText != null) {
          negativeButton.setText(this.params.negativeButtonText);
        } else {
          negativeButton.setText(this.params.negativeButtonRes);
        }
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (listener != null) {
              listener.onNegativeClick();
            }
            AlertDialogFragment.this.dismiss();
          }
        });
      }

      // The button row is added as the last child of the dialog view.
      dialogView.addView(buttonsLayout);
    }

    // Starts empty, so a mode with nothing to say yields just "Alert: ".
    String accessibilityPopupMessage = "";
    switch (params.accessibilityTalkBackMode) {
      case CUSTOM:
        if (params.accessibilityMessage != null) {
          accessibilityPopupMessage = params.accessibilityMessage;
        }
        break;
      case ALL_CONTENT:
        // Example: title "Error" and message "Try again" give "Error." then "Error.Try again".
        // With no title, only the message is spoken.
        accessibilityPopupMessage = title != null ? title + "." : accessibilityPopupMessage;
        accessibilityPopupMessage = message != null ? accessibilityPopupMessage + message : accessibilityPopupMessage;
        break;
      case SUMMARY:
        if (title != null) {
          accessibilityPopupMessage = title;
        } else if (message != null) {
          accessibilityPopupMessage = message;
        }
        break;
    }


    // Any text from the custom view is not included in this spoken summary.
    final Dialog dialog = new AccessibleDialog(getActivity(),"Alert: " + accessibilityPopupMessage);
    // Must precede setContentView, because window features cannot be requested after content is
    // set.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(dialogView);


    Window window = dialog.getWindow();
    // Clears the window's default background so that only the inflated layout draws one.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    return dialog;
  }

  /**
   * Lets a caller reattach a listener, for example after the activity is recreated.
   */
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps the listener and customView fields, which are not in the bundle,
    // across configuration changes.
    setRetainInstance(true);
    Bundle args = getArguments();
    this.params = (Params) args.getSerializable("params");
    this.setCancelable(this.params.cancellable);
  }

  /**
   * Reached only when the dialog is cancellable, by the back key or a touch outside it.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (listener != null) {
      listener.onCancelled();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (listener != null) {
      listener.onDismissed();
    }
  }

  @Override
  public void onDestroyView() {
    if (getDialog() != null && getRetainInstance()) {
      // Clearing the dismiss message keeps the retained dialog from being dismissed when its view
      // is destroyed during a configuration change.
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  /**
   * Dialog that supports adding an accessibility message.
   */
  private static class AccessibleDialog extends Dialog {

    private String message;

    @SuppressWarnings("SameParameterValue")
    public AccessibleDialog(Context context, String message) {

      super(context);
      this.message = message;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
      List<CharSequence> contents = event.getText();
      contents.add(message);
      return true;
    }
  }

  /**
   * Active only while touch exploration is on. A double tap anywhere on the message then opens
   * only the first link in the text through an ACTION_VIEW intent.
   */
  private void setupAccessibleLinks(final Context context, TextView dialogTextView) {
    AccessibilityManager accessibility = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    final boolean isAccessibilityEnabled = accessibility.isEnabled();
    final boolean touchExplore = accessibility.isTouchExplorationEnabled();
    if (isAccessibilityEnabled && touchExplore) {
      // Relies on linkify having set a Spannable as the text.
      Spannable text = (Spannable) dialogTextView.getText();
      final URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
      if (spans == null || spans.length == 0) {
        return;
      }
      final String url = spans[0].getURL();

      final GestureDetectorCompat detector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener());
      detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
          return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));
          startActivity(i);
          return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
          return false;
        }
      });
      dialogTextView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          detector.onTouchEvent(event);
          return false;
        }
      });
    }
  }
}
