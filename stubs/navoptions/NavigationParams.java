// Stand-in for the options of a page in the navigation controller framework (not served); also serves the
// callers that name it navigation.NavigationParams.
package navoptions;

public class NavigationParams {
    public TitleOptions title = new TitleOptions();
    public SideMenuOptions sideMenu = new SideMenuOptions();

    public NavigationParams copy() {
        return new NavigationParams().mergeWith(this);
    }

    /** Takes every value that the other params hold and returns these params. */
    public NavigationParams mergeWith(NavigationParams other) {
        title.mergeWith(other.title);
        sideMenu.mergeWith(other.sideMenu);
        return this;
    }
}
