/*
 * Holds one search suggestion built from JS data: its id, display title, description and whether
 * it is a history entry.
 */
package au.com.bt.panorama.reactnative.searchbar;

import java.io.Serializable;

public class Suggestion implements Serializable {
    public final String id;
    public final String title;
    public final String description;
    public final boolean isHistorical;

    public Suggestion(String id, String title, String description, boolean isHistorical) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.isHistorical = isHistorical;
    }
}
