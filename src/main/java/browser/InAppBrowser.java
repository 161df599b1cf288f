/*
 * Builds the browser dialog on the UI thread and keeps the dialog, the WebView and two pending
 * answers as state that later calls share. open posts show to the UI thread, and show wires the
 * page's title, camera requests and file choosers back into this object. askForCamera may park a
 * request until onPermissionGranted, and showFileChooser parks its callback until
 * handleActivityResult. pause, resume and destroy pass the activity's lifecycle on to the WebView.
 */
package browser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import au.com.bt.panorama.R;
import au.com.bt.panorama.reactnative.modules.WebBrowser;

import java.util.Collections;

/**
 * A full-screen browser over the given activity: a bar with the title and, when asked, a done
 * button, above a WebView. Runs in the activity's window, so the activity's lifecycle, results and
 * permission answers reach it through WebBrowser. A page's file chooser opens from the activity,
 * and a page asking for the camera makes WebBrowser request the permission.
 */
public class InAppBrowser {
    /**
     * The request code that handleActivityResult matches, to tell the file chooser's result apart
     * from the activity's other results.
     */
    static final int FILE_CHOOSER_REQUEST_CODE = 2022;

    private final Activity activity;
    private final WebBrowser module;
    private Dialog dialog;
    private WebView webView;
    /**
     * The camera request waiting for the app's permission answer. At most one is held, and a later
     * request replaces it.
     */
    private PermissionRequest pendingPermissionRequest;
    /**
     * Callback of the file chooser that is open; null when none is waiting.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public InAppBrowser(Activity activity, WebBrowser module) {
        this.activity = activity;
        this.module = module;
    }

    /**
     * Shows the page. With no title the page's own title is shown. With includeCookies the app's
     * cookies for the URL go with the first request and third-party cookies are accepted.
     */
    public void open(String url, String title, boolean includeCookies, boolean doneButton) {
        // Checked before posting, so the exception reaches the caller instead of being thrown on
        // the UI thread.
        if (activity == null) {
            throw new IllegalStateException("No activity to open the browser on");
        }
        activity.runOnUiThread(() -> show(url, title, includeCookies, doneButton));
    }

    private void show(String url, String title, boolean includeCookies, boolean doneButton) {
        dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar) {
            @Override
            public void onBackPressed() {
                // Back first walks the WebView's history and closes the dialog only when there is
                // nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        };
        dialog.setContentView(R.layout.in_app_browser);
        TextView titleView = dialog.findViewById(R.id.browser_title);
        Button doneView = dialog.findViewById(R.id.browser_done);
        webView = dialog.findViewById(R.id.browser_web_view);

        // A null title leaves the view empty until onReceivedTitle fills it with the page's title.
        titleView.setText(title);
        doneView.setVisibility(doneButton ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(v -> dialog.dismiss());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is the caller's argument captured here, so a given title is never replaced
                // by the page's.
                if (title == null) {
                    titleView.setText(pageTitle);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                askForCamera(request);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                return showFileChooser(callback, params.createIntent());
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Set on every open, so third-party cookies are also turned off when includeCookies is
        // false.
        cookieManager.setAcceptThirdPartyCookies(webView, includeCookies);
        // getCookie gives null when no cookie is stored for the URL; the page then loads with no
        // Cookie header.
        String cookies = includeCookies ? cookieManager.getCookie(url) : null;
        if (cookies != null) {
            webView.loadUrl(url, Collections.singletonMap("Cookie", cookies));
        } else {
            webView.loadUrl(url);
        }
        dialog.show();
    }

    /** Only the camera is granted to a page, once the app holds the permission. */
    private void askForCamera(PermissionRequest request) {
        boolean wantsCamera = false;
        for (String resource : request.getResources()) {
            // Any requested resource equal to video capture sets the flag; other resources are
            // ignored here.
            wantsCamera |= PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource);
        }
        if (!wantsCamera) {
            // A request without the camera, such as one for the microphone only, is refused as a
            // whole.
            request.deny();
        } else if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Only video capture is granted, even when the page asked for the camera and the
            // microphone together.
            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
        } else {
            // Held until onPermissionGranted grants it.
            pendingPermissionRequest = request;
            module.requestPermissions(new String[]{Manifest.permission.CAMERA});
        }
    }

    private boolean showFileChooser(ValueCallback<Uri[]> callback, Intent intent) {
        if (filePathCallback != null) {
            // A chooser that is still waiting is answered with null first, closing that page
            // request with no files before the new callback takes its place.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            // With no app to pick a file, the callback is dropped and false tells the WebView that
            // no chooser was shown.
            filePathCallback = null;
            return false;
        }
    }

    public void onPermissionGranted() {
        // Null when the request was answered already or none was made, so a repeated call does
        // nothing.
        if (pendingPermissionRequest != null) {
            pendingPermissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
            pendingPermissionRequest = null;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            // parseResult turns the result code and intent into the chosen URIs, or null on
            // cancel. The callback is then cleared, so a later result with the same code is
            // ignored.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallback = null;
        }
    }

    public void pause() {
        // Null before the first open and after destroy.
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Closes the browser for good. */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            webView.destroy();
            // Both references are dropped, so a second destroy does nothing and pause and resume
            // skip the WebView.
            dialog = null;
            webView = null;
        }
    }
}
