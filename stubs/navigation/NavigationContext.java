// Stand-in for the context that the navigation controller framework (not served) hands to its controllers;
// also serves the callers that name it screen.NavigationContext. The controllers here use none of it.
package navigation;

public class NavigationContext {
}
