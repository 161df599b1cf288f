/*
 * Checked IOException subtype that carries only a message and no cause.
 */
package app.payload;

import java.io.IOException;

public final class EncodingException extends IOException {
    
    public EncodingException(String message) {
        super(message);
    }
}
