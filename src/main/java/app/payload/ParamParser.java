/*
 * Helpers for URL parameter values: a list of entries ordered by a numeric key, parsing of
 * non-negative longs, and UTF-8 URL decoding.
 */
package app.payload;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A generic parser of URL parameters.
 */
final class ParamParser {
    
    /**
     * Ordering uses the key alone, so entries with equal keys compare as equal whatever their
     * value; comparing with a non-KeyedEntry throws ClassCastException.
     */
    static final class KeyedEntry implements Comparable {
        final private Long key;
        final String value;
        
        /**
         * The byte argument is ignored and only selects this package-visible overload.
         */
        KeyedEntry(Long key, String value, byte unused) {
            this(key, value);
        }
        
        private KeyedEntry(Long key, String value) {
            this.key = key;
            this.value = value;
        }
        
        @Override
        public final int compareTo(Object o) {
            KeyedEntry entry = (KeyedEntry)o;
            return this.key.compareTo(entry.key);
        }
    }
    
    final List<KeyedEntry> entries = new ArrayList<KeyedEntry>();
    
    /**
     * Returns null for unparseable or negative text, e.g. "42" gives 42, "-1" gives null, "abc"
     * gives null.
     */
    static Long parseNonNegativeLong(String text) {
        try {
            Long value = Long.valueOf(text);
            if(value >= 0L) {
                return value;
            }
        } catch(NumberFormatException e) {
        }
        return null;
    }
    
    /**
     * Plus signs decode to spaces and percent escapes are read as UTF-8 bytes.
     */
    static String urlDecode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // should never happen
            throw new RuntimeException(e);
        }
    }
}
