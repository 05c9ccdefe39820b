/*
 * Turns configuration text into a ConfSet, a ConfExpr or a ConfMapping. Each Parser instance reads
 * one slice text[pos, end), moving pos forward as it consumes. A mapping is split at ';' and '->',
 * with a new Parser over each expression slice and set slice, so positions in messages still count
 * from the start of the whole text. Expressions are built as nested lambdas that are evaluated
 * later against a ConfSet, and a bare name tests membership in its names.
 */
package dorriria.core.conf;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Recursive descent over text[pos, end): "!" binds tightest, then "&", then "|". Positions in
 * messages count from the start of the whole text.
 */
public class Parser {
    private final String text;
    private int pos;
    private final int end;

    private Parser(String text, int pos, int end) {
        this.text = text;
        this.pos = pos;
        this.end = end;
    }

    public static ConfSet parseConfSet(String text) throws ConfExprException {
        return new Parser(text, 0, text.length()).set();
    }

    /**
     * A null or blank expression holds for every set.
     */
    public static ConfExpr parseConfExpr(String text) throws ConfExprException {
        // A blank but non-null text still reaches expr(), which returns the same always-true
        // result.
        if (text == null) return confs -> true;
        return new Parser(text, 0, text.length()).expr();
    }

    public static ConfMapping parseConfMapping(String text) throws ConfExprException {
        if (text.isBlank()) throw new ConfExprException("empty mapping");
        List<ConfMapping.Rule> rules = new ArrayList<ConfMapping.Rule>();
        // Using <= ensures a trailing ';' leaves an empty last rule to check. For
        // "Debug->Release;" the second pass starts at 15, finds no '->' and throws at position 15.
        for (int start = 0; start <= text.length(); ) {
            int stop = text.indexOf(';', start);
            if (stop < 0) stop = text.length();
            // The search for '->' starts at this rule's start, so a '->' found beyond this rule's
            // ';' belongs to a later rule. With "Debug" there is no arrow at all.
            int arrow = text.indexOf("->", start);
            if (arrow < 0 || arrow > stop) throw new ConfExprException("'->' expected in rule at position " + start);
            rules.add(new ConfMapping.Rule(new Parser(text, start, arrow).expr(), new Parser(text, arrow + 2, stop).set()));
            start = stop + 1;
        }
        return new ConfMapping(rules);
    }

    /**
     * An empty or blank slice gives an empty set. Otherwise names are read up to each comma, and
     * leftover text throws, e.g. "Release Static" fails with "',' expected" at 'S'.
     */
    private ConfSet set() throws ConfExprException {
        Set<String> names = new LinkedHashSet<String>();
        if (skip() < this.end) {
            do {
                names.add(name());
            } while (accept(','));
            if (skip() < this.end) throw error("',' expected");
        }
        return new ConfSet(names);
    }

    private ConfExpr expr() throws ConfExprException {
        if (skip() == this.end) return confs -> true;
        ConfExpr expr = or();
        if (skip() < this.end) throw error("end expected");
        return expr;
    }

    /**
     * Loops to the left, so "A|B|C" becomes (A|B)|C. Copying left into a keeps each lambda's
     * capture effectively final and fixed. Since and() binds first, "Debug | Release & Static" is
     * Debug | (Release & Static), which is false for {Release}.
     */
    private ConfExpr or() throws ConfExprException {
        ConfExpr left = and();
        while (accept('|')) {
            ConfExpr a = left, b = and();
            left = confs -> a.evaluate(confs) || b.evaluate(confs);
        }
        return left;
    }

    private ConfExpr and() throws ConfExprException {
        ConfExpr left = not();
        while (accept('&')) {
            ConfExpr a = left, b = not();
            left = confs -> a.evaluate(confs) && b.evaluate(confs);
        }
        return left;
    }

    /**
     * '!' recurses into itself, so it applies only to the next operand. A parenthesis restarts at
     * or() and must be closed.
     */
    private ConfExpr not() throws ConfExprException {
        if (accept('!')) {
            ConfExpr operand = not();
            return confs -> !operand.evaluate(confs);
        }
        if (accept('(')) {
            ConfExpr inner = or();
            if (!accept(')')) throw error("')' expected");
            return inner;
        }
        // Anything else must be a name. In "Debug | ()" this throws "name expected" at ')'.
        String name = name();
        return confs -> confs.names.contains(name);
    }

    private String name() throws ConfExprException {
        int start = skip();
        while (this.pos < this.end && isNameChar(this.text.charAt(this.pos))) this.pos++;
        if (this.pos == start) throw error("name expected");
        return this.text.substring(start, this.pos);
    }

    private boolean accept(char c) {
        if (skip() < this.end && this.text.charAt(this.pos) == c) {
            this.pos++;
            return true;
        }
        return false;
    }

    /**
     * Returns the position after any whitespace, so callers can compare it with end directly.
     */
    private int skip() {
        while (this.pos < this.end && Character.isWhitespace(this.text.charAt(this.pos))) this.pos++;
        return this.pos;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * There are three forms: reaching the end, a character foreign to the grammar, or a grammar
     * character in the wrong place. In "Debug $ Release", '$' at position 6 gives "unknown
     * character '$' at position 6".
     */
    private ConfExprException error(String expected) {
        if (this.pos == this.end) return new ConfExprException(expected + " at position " + this.pos + ", found the end");
        char c = this.text.charAt(this.pos);
        if (!isNameChar(c) && "!&|(),".indexOf(c) < 0) return new ConfExprException("unknown character '" + c + "' at position " + this.pos);
        return new ConfExprException(expected + " at position " + this.pos + ", found '" + c + "'");
    }
}
