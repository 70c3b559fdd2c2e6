/*
 * Checked exception for console auth failures, carrying a message and an optional cause that
 * callers must handle.
 */
package kd.bos.abi.plugin.thirdauth;

public class ConsoleAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConsoleAuthException(String message) {
        super(message);
    }

    public ConsoleAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
