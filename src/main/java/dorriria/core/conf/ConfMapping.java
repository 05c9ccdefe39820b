/*
 * An ordered list of rules, each pairing a condition expression with the set it maps to. The
 * package-private constructors leave building to Parser, and EMPTY stands for no rules.
 */
package dorriria.core.conf;

import java.util.List;

/**
 * Rules "expr->set", in the order written.
 */
public class ConfMapping {
    public static final ConfMapping EMPTY = new ConfMapping(List.of());

    public final List<Rule> rules;

    ConfMapping(List<Rule> rules) {
        this.rules = rules;
    }

    public static class Rule {
        public final ConfExpr expr;
        public final ConfSet confs;

        Rule(ConfExpr expr, ConfSet confs) {
            this.expr = expr;
            this.confs = confs;
        }
    }
}
