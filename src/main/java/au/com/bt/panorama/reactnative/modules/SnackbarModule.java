/*
 * Shows a Material Snackbar over the current activity's content view, using a message, an optional
 * action label and a style map from JavaScript. show builds a long-duration snackbar, and
 * setSnackbarStyle applies padding, font size, an optional bold font family and, through
 * setSnackbarBackground, an optional RGB tint. Tapping the action sends its label back through the
 * JS callback.
 */
package au.com.bt.panorama.reactnative.modules;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import au.com.bt.panorama.R;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.material.snackbar.Snackbar;

import app.biometric.ReadableMapReader;
import app.biometric.DisplayUtils;

public class SnackbarModule extends ReactContextBaseJavaModule {

  /**
   * Name under which JavaScript reaches this module.
   */
  private static String MODULE_NAME = "Snackbar";

  public SnackbarModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void show(String message, ReadableMap options, Callback callback) {
    Activity activity = getCurrentActivity();

    // With no activity or content view, the method returns silently and the callback is never
    // invoked.
    if (activity == null) {
      return;
    }

    View parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
    if (parentView == null) {
      return;
    }

    ReadableMapReader snackbarOptions = new ReadableMapReader(options);

    String action = snackbarOptions.getString("action");
    ReadableMapReader style = snackbarOptions.getMap("style");

    Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_LONG);

    ViewGroup layout = (ViewGroup) snackbar.getView();
    setSnackbarStyle(layout, style);

    // The action button is added only when both a label and a callback are given.
    if (action != null && callback != null) {
      snackbar.setAction(action, v -> {
        callback.invoke(action);
      });
    }

    snackbar.show();

  }

  private void setSnackbarBackground(ViewGroup layout, ReadableArray array) {
    // The first child of the snackbar layout gets the bg_snackbar drawable, which is then tinted,
    // so the outer layout can stay transparent.
    View snackView = layout.getChildAt(0);
    snackView.setBackgroundResource(R.drawable.bg_snackbar);
    // Components are 0 to 255 in red, green, blue order; for example, [255, 0, 0] gives red.
    ColorStateList backgroundTintList = ColorStateList.valueOf(Color.rgb(
      array.getInt(0),
      array.getInt(1),
      array.getInt(2)));
    ViewCompat.setBackgroundTintList(snackView, backgroundTintList);
  }

  private void setSnackbarStyle(ViewGroup layout, ReadableMapReader style) {

    Context context = layout.getContext();

    // The side padding comes from a dimension resource, while the bottom padding comes from the
    // style map.
    int horizontalMargin = context.getResources().getDimensionPixelSize(
      R.dimen.snackbar_horizontal_margin);
    int bottomOffset = style.getInt("marginBottom");

    String fontFamily = style.getString("fontFamily");
    float fontSize = style.getFloat("fontSize");

    ReadableArray backgroundColor = style.getArray("backgroundColor");

    // Transparent container background
    layout.setBackgroundColor(Color.TRANSPARENT);
    // marginBottom is treated as dp and converted to pixels for the bottom padding.
    int paddingBottom = DisplayUtils.dpToPx(context, bottomOffset);
    layout.setPadding(horizontalMargin, 0, horizontalMargin, paddingBottom);

    TextView messageText = layout.findViewById(R.id.snackbar_text);
    Button actionButton = layout.findViewById(R.id.snackbar_action);

    // Sizes are in sp, so both texts scale with the user's font-size setting.
    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

    // An empty family keeps the default typeface; otherwise both texts become bold in that family.
    if (!fontFamily.isEmpty()) {
      Typeface bold = Typeface.create(fontFamily, Typeface.BOLD);
      messageText.setTypeface(bold);
      actionButton.setTypeface(bold);
    }

    // Background colour given as RGB components
    if (backgroundColor.size() == 3) {
      // Any array length other than 3 leaves the default background.
      setSnackbarBackground(layout, backgroundColor);
    }
  }
}
