/*
 * Reads listener fields from Android View objects by reflection and carries an immutable bundle of
 * request and view details. The reader first checks View's own declared fields and then falls back
 * to the view's ListenerInfo holder. Instances are never changed; withOverrides builds a copy that
 * differs in referrer, agent and extras.
 */
package app.payload;

import android.view.View;

import java.lang.reflect.Field;
import java.util.Map;

import app.settings.RequestSettings;
import lombok.SneakyThrows;

/**
 * A helper class consisting of fields and methods
 * used to parse {@link View} details.
 */
public final class ViewDetails {
    
    /**
     * SneakyThrows lets checked reflection exceptions escape undeclared, so a name missing from
     * both View and ListenerInfo throws NoSuchFieldException instead of returning null.
     */
    @SneakyThrows
    public static Object readViewListenerField(Object view, String fieldName) {
        if(view == null) {
            return null;
        }
        // First look directly on the view
        Field field = null;
        try {
            field = View.class.getDeclaredField(fieldName);
        } catch(NoSuchFieldException ignore) {
        }
        // Then look into the ListenerInfo object
        if(field == null) {
            Field listenerInfoField = View.class.getDeclaredField("mListenerInfo");
            listenerInfoField.setAccessible(true);
            // view now points at the ListenerInfo holder, so the final read comes from it rather
            // than from the View.
            view = listenerInfoField.get(view);
            // A null holder skips the second lookup and yields null below.
            if(view != null) {
                field = Class.forName("android.view.View$ListenerInfo").getDeclaredField(fieldName);
            }
        }
        if(view == null || field == null) {
            return null;
        }
        // Without this, reading a non-public field would throw IllegalAccessException.
        field.setAccessible(true);
        return field.get(view);
    }
    
    public final String tag;
    public final int level;
    public final String url;
    public final String method;
    public final String host;
    public final String path;
    public final String query;
    public final Long timestamp;
    public final String sessionId;
    public final String userId;
    public final Integer count;
    public final String title;
    public final String referrer;
    public final String agent;
    public final Map<Class, Map<String, Object>> extras;
    public final String label;
    public final String origin;
    public final RequestSettings settings;
    
    /**
     * Values are stored as given; the extras map is not copied, so later changes to it show
     * through this object.
     */
    public ViewDetails(String tag, int level, String url, String method, String host, String path, String query, Long timestamp, String sessionId, String userId, Integer count, String title, String referrer, String agent, Map<Class, Map<String, Object>> extras, String label, String origin, RequestSettings settings) {
        this.tag = tag;
        this.level = level;
        this.url = url;
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.userId = userId;
        this.count = count;
        this.title = title;
        this.referrer = referrer;
        this.agent = agent;
        this.extras = extras;
        this.label = label;
        this.origin = origin;
        this.settings = settings;
    }
    
    /**
     * Every other field is carried over unchanged, and this instance stays as it was.
     */
    public final ViewDetails withOverrides(String referrer, String agent, Map<Class, Map<String, Object>> extras) {
        return new ViewDetails(
            tag,
            level,
            url,
            method,
            host,
            path,
            query,
            timestamp,
            sessionId,
            userId,
            count,
            title,
            referrer,
            agent,
            extras,
            label,
            origin,
            settings
        );
    }
    
}
