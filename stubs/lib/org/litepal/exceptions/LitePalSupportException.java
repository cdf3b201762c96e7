// Stand-in for LitePal's org.litepal.exceptions.LitePalSupportException, not the real library: thrown when a row
// cannot be read or written.
package org.litepal.exceptions;

public class LitePalSupportException extends RuntimeException {

    public LitePalSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
