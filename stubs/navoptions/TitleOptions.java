// Stand-in for the title options of the navigation controller framework (not served).
package navoptions;

import values.TextValue;

public class TitleOptions {
    public TextValue text = new TextValue(null);

    void mergeWith(TitleOptions other) {
        if (other.text.hasValue()) text = other.text;
    }
}
