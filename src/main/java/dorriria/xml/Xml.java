/*
 * Base type and entry point for the project's XML descriptors, which are read and written with
 * Simple XML. Deserialization reads a file twice. The first pass uses StAX to read only the root
 * element's dorriria-version attribute and check it against the supported versions. The second is
 * a full Simple XML read into the root class chosen by the file name. The nested classes are the
 * mapped element types: roots carry the version, repositories and usings, and elements add
 * configurations. One Persister with hyphen style and a TreeStrategy is shared by reading, writing
 * and toString.
 */
package dorriria.xml;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;

public class Xml {
    /**
     * Comma-separated list of supported format versions. Each entry needs a Version constant named
     * "_" plus the version with dots turned into underscores.
     */
    static final String VALID_VERSIONS = "0.7";

    /**
     * Constant names cannot contain dots, so each constant keeps its dotted form for toString.
     */
    enum Version { _0_7 ("0.7");
        final String string;
        Version(String string) {
            this.string = string;
        }
        @Override public String toString() { return this.string; }
    }
    
    /**
     * Sized for every Version constant plus the one alias added below.
     */
    static Map<String, Version> VERSIONS_BY_NAME = new HashMap<String, Version>(Version.values().length + 1);
    static {
        // For example, "0.7" becomes "_0_7", resolves to Version._0_7, and is stored under "0.7".
        // An entry with no matching constant makes valueOf throw during class initialisation.
        for (String s : VALID_VERSIONS.split(",")) {
            String k = "_" + s.replace('.', '_');
            Version version = Version.valueOf(k);
            if (version == null) throw new Error("Invalid version: " + s);
            VERSIONS_BY_NAME.put(s, version);
        }
        
        // Alias so that files declaring "pre-1.0" are read as the 0.7 format.
        VERSIONS_BY_NAME.put("pre-1.0", Version._0_7);
    }
    
    
    
    /**
     * The root class is chosen by file name, not by root element. The keys match DorriRiaUtil's file
     * name constants plus build-plugin.xml.
     */
    private static Map<String, Class<? extends Xml>> ROOT_CLASSES = new HashMap<String, Class<? extends Xml>>() {
        {
            put("module.xml"                , ModuleXml.DorririaModule.class);
            put("module-build.xml"          , ModuleXml.DorririaModuleBuild.class);
            put("build-plugin.xml"          , ModuleXml.DorririaBuildPlugin.class);
            put("component.xml"             , ComponentXml.DorririaComponent.class);
            put("component-assembly.xml"    , ComponentXml.DorririaComponentAssembly.class);
        }
    };
    
    /**
     * External entities are switched off for this pass. nextTag advances to the root start
     * element, so only the root's attribute is consulted. Both a missing attribute and a value
     * absent from VERSIONS_BY_NAME throw, and deserialize stops before the full read.
     */
    private static Version readVersion(String filename, Reader reader) throws Exception {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader xreader = factory.createXMLStreamReader(reader);
        xreader.nextTag();
        
        String versionAttr = xreader.getAttributeValue(null, "dorriria-version");
        
        if (versionAttr == null) throw new Exception("No 'dorriria-version' attribute defined in root element");
        Version version = VERSIONS_BY_NAME.get(versionAttr);
        if (version == null) throw new Exception("Unsupported format-version attribute defined in root element: " + versionAttr);
        return version;
    }
    
    /**
     * The file name must match a table key exactly and case-sensitively; anything else throws
     * "Unknown file".
     */
    static Class<? extends Xml> rootClass(String filename, Version version) throws Exception {
        Class<? extends Xml> clazz = ROOT_CLASSES.get(filename);
        if (clazz == null) throw new Exception("Unknown file: " + filename);
        return clazz;
    }
    
    private static Serializer serializer;
    /**
     * Built on first use and then shared. HyphenStyle maps field names to hyphenated XML names,
     * e.g. dorririaVersion <-> dorriria-version, which is the attribute readVersion looks for.
     */
    public static Serializer getSerializer() {
        if (serializer == null) {
            Style style = new HyphenStyle();
            Format format = new Format(style);
            // The two names are the attributes TreeStrategy uses for class and length metadata in
            // the XML.
            Strategy strategy = new TreeStrategy("__class__", "__length__");
            serializer = new Persister(strategy, format);
        }
        return serializer;
    }
    
    /**
     * Opens the file twice because the version pass consumes the stream; try-with-resources closes
     * both readers even when parsing throws.
     */
    public static Xml deserialize(File f) throws Exception {
        Version version;
        try (Reader reader = new FileReader(f)) {
            version = readVersion(f.getName(), reader);
        }
        Class<? extends Xml> rootClass = rootClass(f.getName(), version);
        try (Reader reader = new FileReader(f)) {
            return getSerializer().read(rootClass, reader);
        }
    }
    
    /**
     * The signature admits only root types for writing, through the shared serializer.
     */
    public static void serialize(Writer w, DorriRiaRoot obj) throws Exception {
        getSerializer().write(obj, w);
    }

    @Override
    public String toString() {
        try {
            return writeString(getSerializer(), this);
        } catch (Exception e) {
            return "?" + e.getMessage();
        }
    }
    
    public static String writeString(Serializer serializer, Object obj) throws Exception {
        StringWriter sw = new StringWriter();
        serializer.write(obj, sw);
        return sw.toString();
    }
    
    /**
     * The optional context attribute defaults to main, so isBuild is true only when the XML says
     * build explicitly.
     */
    public static class Using extends Select {
        enum Context { main, build }
        
        @Attribute(required = false)
        public Context context = Context.main;
        
        public boolean isBuild() {
            return this.context == Context.build;
        }
    }
    
    /**
     * Every attribute is optional. The base selector defines no id and is never a reference;
     * Builder overrides both.
     */
    public static class Select extends Xml {
        @Attribute(required = false)
        public String source;
        
        @Attribute(required = false)
        public String org;
        
        @Attribute(required = false)
        public String name;
        
        @Attribute(required = false)
        public String branch;
        
        @Attribute(required = false)
        public String revision;
        
        @Attribute(required = false)
        public String version;
        
        public boolean isRefId() { return false; }
        public String getId() { return null; }
    }
    
    /**
     * Adds scope, conf, mapping and ivyconfs attributes, kept as unparsed strings.
     */
    public static class SelectAndMap extends Select {
        
        @Attribute(required = false)
        public String scope;
        
        @Attribute(required = false)
        public String confs;
        
        @Attribute(required = false)
        public String mapping;
        
        @Attribute(required = false)
        public String ivyconfs;
        
    }
    
    /**
     * Either defines an id or refers to one by refid. isRefId depends only on refid, so a builder
     * carrying both counts as a reference.
     */
    public static class Builder extends Select {
        @Attribute(required = false)
        public String id;

        @Attribute(required = false)
        public String refid;
        
        @Attribute(required = false)
        public Boolean intermediate;
        
        /**
         * Inline, so Property elements sit directly inside the builder element without a wrapper;
         * the list is null when none are present.
         */
        @ElementList(empty = false, required = false, inline = true)
        public List<Xml.Property> propertiesList;

        @Override
        public boolean isRefId() { return this.refid != null; }

        @Override
        public String getId() { return this.id; }
    }
    
    /**
     * The value attribute wins over element text; when both are absent getValue returns null.
     */
    public static class Value extends Xml {
        @Attribute(required = false)
        private String value;
        
        @Text(required = false)
        private String text;
        
        public Object getValue() {
            return this.value != null ? this.value : this.text;
        }
    }

    /**
     * The key is required. DorriRiaUtil.configureProperties evaluates confs against the active
     * configuration to decide whether this property is applied.
     */
    public static class Property extends Value {
        @Attribute
        public String key;
        
        @Attribute(required = false)
        public String confs; // conf expr
    }
    
    /**
     * Configuration.  A unique combination of configurations effectively
     * qualifies an assembly.  E.g.: OSX_x86_64-Debug.
     */
    public static class Configuration extends Xml {
        
        /**
         * Name of configuration (CamelCase) (e.g. Debug).
         */
        @Attribute
        public String name;
        
        /**
         * If this is a configuration designated to be used for the assembly name.
         */
        @Attribute(required = false)
        public Boolean useInName;
        
        /**
         * An alternate means to specify {@link #useInName}.  May be used to override name (e.g Staging).
         */
        @Attribute(required = false)
        public String suffix;
        
        /**
         * A comma separated list of <code>name</code>s or <code>suffix</code>s that should match this configuration (if the configuration is not designated
         * with {@link #useInName} or {@link #suffix}).
         */
        @Attribute(required = false)
        public String aliases;
        
    }

    /**
     * All four attributes are required, so a repository element missing any of them makes the
     * whole read fail.
     */
    public static class Repository extends Xml {
        @Attribute
        public String type;
        
        @Attribute
        public String url;
        
        @Attribute
        public String org;
        
        @Attribute
        public String name;
    }
    
    /**
     * Every root element must carry the version attribute. Repositories sit inside a wrapper
     * element, while usings appear inline directly under the root.
     */
    public static abstract class DorriRiaRoot extends Xml {
        
        /**
         * Required, and written as "dorriria-version" by the hyphen style.
         */
        @Attribute
        public String dorririaVersion;
        
        @ElementList(empty = false, required = false)
        public List<Repository> repositories;
        
        @ElementList(empty = false, required = false, inline = true)
        public List<Using> usings;
    }
    
    /**
     * Adds an optional wrapped list of configurations to the root fields.
     */
    public static abstract class DorriRiaElement extends DorriRiaRoot {
        
        @ElementList(required = false, empty = false)
        public List<Configuration> configurations;
    }
    
}
