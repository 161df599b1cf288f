/*
 * BaseRequest extended with a label string, stored exactly as passed, including null.
 */
package app.request;

public class Outcome extends base.BaseRequest {

    private String label;

    public Outcome(boolean successResult, String label) {
        super(successResult);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
