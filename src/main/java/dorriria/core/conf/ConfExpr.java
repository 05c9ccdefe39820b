/*
 * A parsed configuration expression, tested against a configuration set.
 */
package dorriria.core.conf;

public interface ConfExpr {
    boolean evaluate(ConfSet confs);
}
