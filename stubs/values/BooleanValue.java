// Stand-in for the yes/no option value of the navigation controller framework (not served).
package values;

public class BooleanValue extends Value<Boolean> {

    public BooleanValue(Boolean value) {
        super(value);
    }

    public boolean isTrue() {
        return Boolean.TRUE.equals(get());
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(get());
    }

    public boolean isTrueOrEmpty() {
        return !isFalse();
    }
}
