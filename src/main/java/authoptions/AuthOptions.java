package authoptions;

/**
 * Overrides for the fingerprint dialog. A resource id of 0 or less and an empty description text
 * mean "not set", so the dialog keeps its layout's defaults.
 */
public class AuthOptions {
    private int messageRes;
    private int buttonTextRes;
    private int iconRes;
    private int titleColorRes;
    private int descriptionRes;
    private String descriptionText;
    private int descriptionColorRes;
    private int statusIconRes;
    private int statusColorRes;

    public static Builder builder() {
        return new Builder();
    }

    public int messageRes() {
        return messageRes;
    }

    public int buttonTextRes() {
        return buttonTextRes;
    }

    public int iconRes() {
        return iconRes;
    }

    public int titleColorRes() {
        return titleColorRes;
    }

    public int descriptionRes() {
        return descriptionRes;
    }

    public String descriptionText() {
        return descriptionText;
    }

    public int descriptionColorRes() {
        return descriptionColorRes;
    }

    public int statusIconRes() {
        return statusIconRes;
    }

    public int statusColorRes() {
        return statusColorRes;
    }

    public static class Builder {
        public AuthOptions build() {
            return new AuthOptions();
        }
    }
}
