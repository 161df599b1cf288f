// Stand-in for react-native-navigation's OverlayManager (relocated).
package overlay;

public class OverlayManager {
}
