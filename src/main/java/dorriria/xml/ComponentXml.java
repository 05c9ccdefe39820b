/*
 * Simple XML roots for a component declaration and its assembly. Each holds an inline, optional
 * list of dependency or builder entries, which stays null when the file has none.
 */
package dorriria.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Roots of component.xml and component-assembly.xml.
 */
public class ComponentXml {
    public static class DorririaComponent extends Xml.DorriRiaElement {
        @ElementList(empty = false, required = false, inline = true, entry = "dependency")
        public List<Xml.SelectAndMap> dependencies;
    }

    public static class DorririaComponentAssembly extends Xml.DorriRiaRoot {
        @ElementList(empty = false, required = false, inline = true, entry = "builder")
        public List<Xml.Builder> builders;
    }
}
