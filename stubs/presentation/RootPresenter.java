// Stand-in for react-native-navigation's RootPresenter (relocated).
package presentation;

public class RootPresenter {
}
