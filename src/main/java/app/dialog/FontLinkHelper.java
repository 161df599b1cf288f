package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import logging.Logger;
import res.ColorIds;

/**
 * Formats links that were inserted using the <a> tag.
 * <br/>Renders links without underlining.
 */
public final class FontLinkHelper {

  private static final String TAG = "b";

  /**
   * Both stay null until setTypefaces is called.
   */
  private static Typeface regularTypeface;
  private static Typeface boldTypeface;

  /**
   * super sets the link color and underline. The underline is then removed and sans-serif is
   * forced.
   */
  private static class PlainUrlSpan extends URLSpan {

    public PlainUrlSpan(String url) {
      super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      ds.setUnderlineText(false);
      ds.setTypeface(Typeface.SANS_SERIF);
    }
  }

  public static Typeface getRegularTypeface() {
    return regularTypeface;
  }

  public static void setTypefaces(Typeface regular, Typeface bold) {
    regularTypeface = regular;
    boldTypeface = bold;
  }

  /**
   * Parses and renders text with links.
   *
   * @param view    the TextView used to render the output
   * @param text    the text with HTML-styles links
   */
  public static void linkify(Context context, TextView view, String text) {
    linkify(context, view, text, ColorIds.linkText);
  }

  /**
   * Parses and renders text with links.
   *
   * @param view    the TextView used to render the output
   * @param text    the text with HTML-styles links
   * @param linkTextColorRes the color of a link text
   */
  public static void linkify(Context context, TextView view, String text, int linkTextColorRes) {
    // Html.fromHtml collapses plain newlines, so "a\nb" becomes "a<br/>b" to keep the line break.
    String contents = text.replaceAll("\n", "<br/>");
    Spannable spannable = Spannable.Factory.getInstance().newSpannable(
        Html.fromHtml(contents)
    );
    URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
    // Each parsed link is swapped for a PlainUrlSpan over the same start and end.
    for (URLSpan span : spans) {
      int start = spannable.getSpanStart(span);
      int end = spannable.getSpanEnd(span);
      spannable.removeSpan(span);
      span = new PlainUrlSpan(span.getURL());
      spannable.setSpan(span, start, end, 0);
    }
    view.setLinkTextColor(context.getResources().getColorStateList(linkTextColorRes));
    // LinkMovementMethod makes the spans clickable. The transparent highlight hides the tint on a
    // pressed link.
    view.setMovementMethod(LinkMovementMethod.getInstance());
    view.setHintTextColor(Color.TRANSPARENT);
    view.setHighlightColor(Color.TRANSPARENT);
    view.setText(spannable);
  }

  /**
   * Walks the tree recursively. Buttons are TextViews, so they are restyled too. Only an exact
   * BOLD style maps to the bold face, so BOLD_ITALIC gets the regular one. Any failure is logged
   * so that layout continues.
   */
  public static void applyFonts(View view) {
    try {
      if (view instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
          applyFonts(group.getChildAt(i));
        }
      } else if (view instanceof TextView) {
        TextView textView = (TextView) view;
        Typeface tf = textView.getTypeface();
        if (tf != null && tf.getStyle() == Typeface.BOLD) {
          textView.setTypeface(boldTypeface, Typeface.BOLD);
        } else {
          textView.setTypeface(regularTypeface);
        }
      }
    } catch (Throwable t) {
      Logger.error(TAG, "Failed to update fonts", t);
    }
  }

}
