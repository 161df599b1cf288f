// Stand-in for react-native-navigation's ChildControllersRegistry (relocated), the context that the navigation
// host and its controllers share (also named navigation./screen.NavigationContext by callers): holds nothing here.
package controllers;

public class NavigationContext {
}
