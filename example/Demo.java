/*
 * Shows one element directory for a chosen configuration set. It finds the directory's element
 * type and parses the declaration and build XML files from its meta subdirectory, then prints the
 * declaration. For each dependency it prints the scope and whether the dependency's confs
 * expression holds for the set. For each builder it prints the properties whose confs hold.
 */
import dorriria.api.common.ElementType;
import dorriria.api.common.Scope;
import dorriria.core.conf.ConfSet;
import dorriria.core.impl.DorriRiaUtil;
import dorriria.core.impl.PropertyMap;
import dorriria.core.util.DorriRiaException;
import dorriria.core.util.PathJanitor;
import dorriria.xml.ComponentXml;
import dorriria.xml.ModuleXml;
import dorriria.xml.Xml;

import java.io.File;
import java.util.List;

/**
 * Reads an element directory's declaration and build file and shows them for a configuration set,
 * e.g. "example/demo Debug,OSX_x86_64".
 */
public class Demo {
    /**
     * A wrong argument count exits with status 2, and a DorriRiaException exits with status 1
     * after printing its message; any other exception propagates out of main.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Demo <element directory> <configuration set>");
            System.exit(2);
        }
        try {
            show(new File(args[0]), DorriRiaUtil.parseConfSet(args[1]));
        } catch (DorriRiaException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    static void show(File directory, ConfSet configuration) throws DorriRiaException {
        // Rooted at the working directory; going by XmlTest, parse failures name the file by its
        // path relative to this root.
        PathJanitor pathJanitor = new PathJanitor(new File("."));
        ElementType type = DorriRiaUtil.determineElementType(directory);
        File meta = new File(directory, "meta");
        Xml decl = DorriRiaUtil.parseXml(pathJanitor, new File(meta, DorriRiaUtil.elementType2xmlName(type)));
        Xml build = DorriRiaUtil.parseXml(pathJanitor, new File(meta, DorriRiaUtil.elementType2buildXmlName(type)));
        System.out.println(decl);

        // The element type decides which root class the parsed declaration is cast to: module for
        // modules, component otherwise.
        List<Xml.SelectAndMap> dependencies = type == ElementType.module
                ? ((ModuleXml.DorririaModule) decl).dependencies : ((ComponentXml.DorririaComponent) decl).dependencies;
        // The dependency lists are declared required=false, so a file without such entries leaves
        // the list null; orEmpty turns that into no iterations.
        for (Xml.SelectAndMap dep : orEmpty(dependencies)) {
            // An unknown or missing scope name prints as compile, e.g. "provided" gives compile. A
            // null confs expression holds for every set.
            System.out.println("dependency " + dep.org + "/" + dep.name + ": scope " + DorriRiaUtil.getScope(dep.scope, Scope.compile)
                    + ", confs " + dep.confs + " " + (DorriRiaUtil.evaluateConfExpr(dep.confs, configuration) ? "hold" : "do not hold"));
        }

        List<Xml.Builder> builders = type == ElementType.module
                ? ((ModuleXml.DorririaModuleBuild) build).builders : ((ComponentXml.DorririaComponentAssembly) build).builders;
        for (Xml.Builder builder : orEmpty(builders)) {
            // A fresh map for each builder keeps one builder's properties out of the next.
            PropertyMap properties = new PropertyMap();
            DorriRiaUtil.configureProperties(properties, configuration, orEmpty(builder.propertiesList));
            // A builder given by reference shows its refid; any other builder shows its id.
            System.out.println("builder " + builder.name + (builder.isRefId() ? " (refid " + builder.refid + ")" : " (id " + builder.getId() + ")") + ": " + properties);
        }
    }

    /**
     * Returns an immutable empty list for null, so callers must only read the result.
     */
    static <T> List<T> orEmpty(List<T> list) {
        return list == null ? List.of() : list;
    }
}
