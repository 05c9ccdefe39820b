/*
 * Simple XML roots for a module declaration, its build file and a build plug-in. The first two
 * hold inline, optional lists of dependency or builder entries, which stay null when absent. The
 * plug-in root adds nothing to DorriRiaRoot.
 */
package dorriria.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Roots of module.xml, module-build.xml and build-plugin.xml.
 */
public class ModuleXml {
    public static class DorririaModule extends Xml.DorriRiaElement {
        @ElementList(empty = false, required = false, inline = true, entry = "dependency")
        public List<Xml.SelectAndMap> dependencies;
    }

    public static class DorririaModuleBuild extends Xml.DorriRiaRoot {
        @ElementList(empty = false, required = false, inline = true, entry = "builder")
        public List<Xml.Builder> builders;
    }

    public static class DorririaBuildPlugin extends Xml.DorriRiaRoot {
    }
}
