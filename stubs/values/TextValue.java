// Stand-in for the text option value of the navigation controller framework (not served).
package values;

public class TextValue extends Value<String> {

    public TextValue(String value) {
        super(value);
    }

    public CharSequence resolve(String defaultText) {
        return getOrDefault(defaultText);
    }
}
