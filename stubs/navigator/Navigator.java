// Stand-in for react-native-navigation's Navigator (relocated): owns the root layout that JavaScript's screens
// would fill. JavaScript sets no root here, so there is no screen to take a back press.
package navigator;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.reactnativenavigation.react.CommandListener;
import com.reactnativenavigation.viewcontrollers.modal.ModalStack;

import controllers.NavigationContext;
import overlay.OverlayManager;
import presentation.RootPresenter;

public class Navigator {
    private final Activity activity;
    private final ModalStack modalStack;
    private ViewGroup rootLayout;

    public Navigator(Activity activity, NavigationContext childRegistry, ModalStack modalStack, RootPresenter rootPresenter, OverlayManager overlayManager) {
        this.activity = activity;
        this.modalStack = modalStack;
    }

    /** bindViews */
    public void initialize() {
        rootLayout = new FrameLayout(activity);
    }

    public void setContentLayout(ViewGroup contentLayout) {
        contentLayout.addView(rootLayout);
    }

    /** destroyViews: drops the screens */
    public void reset() {
        rootLayout.removeAllViews();
    }

    /** No root or modal was set, so nothing takes the press. */
    public boolean handleBack(CommandListener listener) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void destroy() {
        reset();
    }
}
