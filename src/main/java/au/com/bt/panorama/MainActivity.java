/*
 * Hosts the app's screen: on create it sets the layout, picks how the window reacts to the soft
 * keyboard, shows the splash screen and schedules its removal, while pause and resume are passed
 * to MobileCore's lifecycle tracking.
 */
package au.com.bt.panorama;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import au.com.bt.panorama.reactnative.modules.SplashScreen;

import com.adobe.marketing.mobile.MobileCore;

import executors.AsyncExecutors;

import java.util.concurrent.TimeUnit;

import navigation.app.NavigationActivity;

public class MainActivity extends NavigationActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // From Android 11 (API 30) the window is left as it is when the keyboard opens; older versions
    // resize it instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    } else {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    SplashScreen.showSplashScreen(this);
    // The hide is timed rather than tied to loading: it runs after 3 seconds on the shared
    // scheduled executor.
    AsyncExecutors.INSTANCE.getScheduledExecutor().schedule(SplashScreen::hideSplashScreen, 3, TimeUnit.SECONDS);
  }


  @Override
  protected void onPause() {
    super.onPause();
    MobileCore.lifecyclePause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Null sends no extra context data with the lifecycle start.
    MobileCore.lifecycleStart(null);
  }

}
