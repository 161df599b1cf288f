/*
 * Controls a pager screen with a fixed list of pages: it keeps observers in step with the page
 * shown and forwards lifecycle and text events to the page the pager view displays. The current
 * page is the list entry at the view's current item index, so the list and the view's adapter must
 * share the same order. Activation attaches observers to the view before activating the page, and
 * deactivation undoes these steps in reverse.
 */
package app.pager;

import android.app.Activity;
import android.view.View;

import controller.ActivityPageController;

import java.util.Collection;
import java.util.List;

import viewcontrollers.ControllerConfig;
import viewcontrollers.Page;
import paging.PageTouchListener;

import navoptions.NavigationParams;

import callback.Callback2;

import session.AuthState;
import session.StateFactory;

import controllers.NavigationContext;

public class ScreenPageController extends ActivityPageController<AuthState> {

    private List<Page<?>> pages;
    private StateFactory stateFactory;

    public ScreenPageController(Activity context, NavigationContext contextProxy, String screenGroupName, List<Page<?>> pages,  StateFactory stateFactory, NavigationParams params, ControllerConfig controllerConfig) {
        super(context, contextProxy, screenGroupName, controllerConfig, params);
        this.stateFactory = stateFactory;
        this.pages = pages;
        // Each page gets this controller as parent and a touch listener that lets the pager view
        // decide, through canHandleTouch, whether the page should intercept a touch.
        for (Page<?> page : pages) {
            page.setParent(this);
            page.setTouchListener(new PageTouchListener() {
                @Override
                public boolean shouldInterceptTouch(View toInterfereWith) {
                    return getView().canHandleTouch(toInterfereWith);
                }
            });
        }
    }

    @Override
    public void showPage(NavigationParams params, Page<?> page) {
        super.showPage(params, page);
        // Observers get a copy of the navigationParams field as it stands after super.showPage,
        // while navigateToPage passes on a copy of its argument.
        forEachObserver(observer -> observer.showPage(navigationParams.copy(), page));
    }

    @Override
    public Collection<? extends Page<?>> getPages() {
        return pages;
    }

    @Override
    public Page<?> getCurrentPage() {
        // Throws IndexOutOfBoundsException when the view's current item has no matching page, e.g.
        // with an empty list.
        return pages.get(getView().getCurrentItem());
    }

    @Override
    public void navigateToPage(NavigationParams params, Page<?> page) {
        super.navigateToPage(params, page);
        forEachObserver(observer -> observer.showPage(params.copy(), page));
    }

    @Override
    public AuthState createState() {
        // Also sets the inherited state field, so later reads of state see this instance.
        return state = stateFactory.create();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // The page is deactivated before observers detach, the reverse of activate.
        withCurrentPage(Page::deactivate);
        forEachObserver(ActivityPageController::detachPager);
    }

    @Override
    public void activate() {
        super.activate();
        forEachObserver(observer -> observer.attachPager(getView()));
        withCurrentPage(Page::activate);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void onTextChanged(String text) {
        // Only the visible page receives text changes.
        withCurrentPage(page -> page.onTextChanged(text));
    }

    private void withCurrentPage(Callback2<Page<?>> pageCallback) {
        pageCallback.invoke(pages.get(getView().getCurrentItem()));
    }

    @Override
    public void updateParams(NavigationParams params) {
        super.updateParams(params);
        getView().updateParams(params);
    }
}
