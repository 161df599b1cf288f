// Stand-in for react-native-navigation's ChildControllersRegistry (relocated): holds no controllers here.
package controllers;

public class NavigationContext {
}
