/*
 * Exercises configuration sets, expressions, mappings and builder properties through DorriRiaUtil.
 * holds() parses a set and evaluates an expression against it. The tests cover operator precedence
 * and parentheses, name order and whitespace in sets, rule order in mappings, and property
 * selection. They also check that malformed text yields messages prefixed with the offending text.
 */
package dorriria.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dorriria.core.conf.ConfMapping;
import dorriria.core.util.DorriRiaException;
import dorriria.xml.Xml;

import java.util.List;

import org.junit.Test;

public class ConfTest {
    /**
     * Parses the set first, so a bad set fails before the expression is evaluated.
     */
    private static boolean holds(String expr, String set) throws DorriRiaException {
        return DorriRiaUtil.evaluateConfExpr(expr, DorriRiaUtil.parseConfSet(set));
    }

    @Test
    public void expressionsEvaluateAgainstSets() throws Exception {
        // '&' binds tighter than '|': the first is Debug | (Release & Static), true for {Debug},
        // false for {Release}.
        assertTrue(holds("Debug | Release & Static", "Debug"));
        assertFalse(holds("Debug | Release & Static", "Release"));
        assertFalse(holds("(Debug | Release) & Static", "Release"));
        assertTrue(holds("(Debug|Release)&Static", "Release,Static"));
        assertTrue(holds("!Debug & Release", "Release"));
        assertFalse(holds("!(Debug | Release)", "Release"));
        // Both null and blank expressions hold even for the empty set.
        assertTrue(holds(null, ""));
        assertTrue(holds("  ", ""));
    }

    @Test
    public void setIsParsed() throws Exception {
        // Names keep their written order, and surrounding spaces are dropped.
        assertEquals(List.of("Debug", "OSX_x86_64"), List.copyOf(DorriRiaUtil.parseConfSet(" Debug , OSX_x86_64 ").names));
        assertTrue(DorriRiaUtil.parseConfSet(" ").names.isEmpty());
    }

    @Test
    public void mappingIsParsedIntoRulesInOrder() throws Exception {
        // The space after ';' is harmless, since each slice skips leading whitespace.
        List<ConfMapping.Rule> rules = DorriRiaUtil.parseMapping("Debug->Release; !Debug->Release,Static").rules;
        assertEquals(2, rules.size());
        assertTrue(rules.get(0).expr.evaluate(DorriRiaUtil.parseConfSet("Debug")));
        assertEquals(List.of("Release"), List.copyOf(rules.get(0).confs.names));
        assertFalse(rules.get(1).expr.evaluate(DorriRiaUtil.parseConfSet("Debug")));
        assertEquals(List.of("Release", "Static"), List.copyOf(rules.get(1).confs.names));
        // A null mapping gives the shared EMPTY instance.
        assertSame(ConfMapping.EMPTY, DorriRiaUtil.parseMapping(null));
    }

    @Test
    public void configurePropertiesPutsThoseWhoseConfsHold() throws Exception {
        // For {Release}: the first debug is skipped, the !Debug one holds, target has no confs and
        // so holds, and optimize holds. The result is debug=false, target=17, optimize=2, in
        // insertion order.
        Xml.Builder builder = Xml.getSerializer().read(Xml.Builder.class, "<builder>"
                + "<property key='debug' value='true' confs='Debug'/><property key='debug' value='false' confs='!Debug'/>"
                + "<property key='target'>17</property><property key='optimize' value='2' confs='Release'/></builder>");
        PropertyMap props = new PropertyMap();
        DorriRiaUtil.configureProperties(props, DorriRiaUtil.parseConfSet("Release"), builder.propertiesList);
        assertEquals("{debug=false, target=17, optimize=2}", props.toString());
    }

    @Test
    public void malformedTextIsRefused() {
        // These cover a name expected at the end, an unknown '$', an unclosed '(', two names with
        // no operator, and an empty pair of parentheses.
        for (String expr : new String[] { "Debug &", "Debug $ Release", "(Debug | Static", "Debug Release", "Debug | ()" }) {
            String message = assertThrows(DorriRiaException.class, () -> DorriRiaUtil.parseConfExpr(expr)).getMessage();
            assertTrue(message, message.startsWith("Invalid expr '" + expr + "' - "));
        }
        // These cover blank text, no '->', a trailing ';', an empty name between commas, and two
        // names without a comma.
        for (String mapping : new String[] { "", "Debug", "Debug->Release;", "Debug->Release,,Static", "Debug->Release Static" }) {
            String message = assertThrows(DorriRiaException.class, () -> DorriRiaUtil.parseMapping(mapping)).getMessage();
            assertTrue(message, message.startsWith("Invalid mapping '" + mapping + "' - "));
        }
        // Position 6 is the end of the six-character text "Debug,".
        assertEquals("Invalid mapping 'Debug,' - name expected at position 6, found the end",
                assertThrows(DorriRiaException.class, () -> DorriRiaUtil.parseConfSet("Debug,")).getMessage());
    }
}
