// Stand-in for the side menu options of the navigation controller framework (not served): for each side
// whether it opens (open), may be used (enabled), animates, and its width in dp.
package navoptions;

import values.BooleanValue;
import values.Value;

public class SideMenuOptions {
    public Side left = new Side();
    public Side right = new Side();

    void mergeWith(SideMenuOptions other) {
        left.mergeWith(other.left);
        right.mergeWith(other.right);
    }

    public static class Side {
        public BooleanValue open = new BooleanValue(null);
        public BooleanValue enabled = new BooleanValue(null);
        public BooleanValue animate = new BooleanValue(null);
        public Value<Float> width = new Value<>(null);

        void mergeWith(Side other) {
            if (other.open.hasValue()) open = other.open;
            if (other.enabled.hasValue()) enabled = other.enabled;
            if (other.animate.hasValue()) animate = other.animate;
            if (other.width.hasValue()) width = other.width;
        }
    }
}
