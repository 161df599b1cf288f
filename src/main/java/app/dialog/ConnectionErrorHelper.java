/*
 * Checks network connectivity and shows a fixed connection-error alert. showConnectionError builds
 * the alert through createDialogBuilder, with a message and a single positive button from string
 * resources. It then hands the alert to the activity's showDialog under the tag
 * "connection-error".
 */
package app.dialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrifen.banking.android.commons.base.BaseActivity;

import res.StringIds;

public class ConnectionErrorHelper {

  /**
   * When there is no active network, getActiveNetworkInfo returns null and this reports false.
   */
  public static boolean isConnected(Context context) {
    NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static void showConnectionError(BaseActivity activity) {
    showConnectionError(activity, null);
  }

  public static void showConnectionError(BaseActivity activity, AlertDialogFragment.Listener listener) {
    AlertDialogFragment.Builder builder = createDialogBuilder(activity);
    // With a null listener, the builder keeps its own null default.
    if (listener != null) {
      builder.setListener(listener);
    }
    activity.showDialog(builder.create(), "connection-error");
  }

  private static AlertDialogFragment.Builder createDialogBuilder(Context context) {
    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
    builder.setMessage(context.getString(StringIds.connectionErrorMessage));
    builder.setPositiveButtonText(context.getString(StringIds.connectionErrorButton));
    return builder;
  }

  private static ConnectivityManager getConnectivityManager(Context context) {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

}
