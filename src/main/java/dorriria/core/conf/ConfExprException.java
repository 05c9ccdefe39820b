/*
 * Checked error for configuration text that fails to parse, naming the position.
 */
package dorriria.core.conf;

public class ConfExprException extends Exception {
    public ConfExprException(String message) {
        super(message);
    }
}
