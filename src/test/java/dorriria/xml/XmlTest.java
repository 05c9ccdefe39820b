/*
 * Writes XML files into a temporary folder and parses them through DorriRiaUtil.parseXml, with a
 * PathJanitor rooted at that folder. It checks that attributes, nested lists and defaults reach
 * the model and that a serialized root parses back to the same text. It also checks that each kind
 * of bad file fails with a message starting with the file's relative path.
 */
package dorriria.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dorriria.core.impl.DorriRiaUtil;
import dorriria.core.util.DorriRiaException;
import dorriria.core.util.PathJanitor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlTest {
    /**
     * A module with one of each part. The second using gives no context, so the default applies.
     */
    private static final String MODULE = "<dorriria-module dorriria-version='0.7'>"
            + "<repositories><repository type='svn' url='svn://host/lib' org='acme' name='lib'/></repositories>"
            + "<using source='lib' name='tools' context='build'/><using name='support'/>"
            + "<configurations><configuration name='Debug' use-in-name='true'/></configurations>"
            + "<dependency org='acme' name='zlib' scope='runtime' confs='!Debug'/></dorriria-module>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates parent directories as needed. The dir prefix then shows up in failure messages as
     * part of the relative path.
     */
    private File write(String dir, String name, String content) throws IOException {
        File f = new File(this.tmp.getRoot(), dir + "/" + name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        return f;
    }

    private Xml parse(File f) throws DorriRiaException {
        return DorriRiaUtil.parseXml(new PathJanitor(this.tmp.getRoot()), f);
    }

    @Test
    public void declarationAndBuildFileArriveInTheModel() throws Exception {
        // The dependency's confs come back as raw text, "!Debug", not as a parsed expression.
        ModuleXml.DorririaModule module = (ModuleXml.DorririaModule) parse(write("m", "module.xml", MODULE));
        assertEquals("svn://host/lib", module.repositories.get(0).url);
        assertTrue(module.usings.get(0).isBuild());
        assertEquals(Xml.Using.Context.main, module.usings.get(1).context);
        assertEquals(Boolean.TRUE, module.configurations.get(0).useInName);
        assertEquals("!Debug", module.dependencies.get(0).confs);

        // An assembly with version 'pre-1.0' is accepted. A property value given as an attribute
        // and one given as body text both come back through getValue.
        ComponentXml.DorririaComponentAssembly assembly = (ComponentXml.DorririaComponentAssembly) parse(write("c", "component-assembly.xml",
                "<dorriria-component-assembly dorriria-version='pre-1.0'><builder id='jar' name='jar'>"
                + "<property key='a' value='1' confs='Debug'/><property key='b'>2</property></builder></dorriria-component-assembly>"));
        Xml.Builder builder = assembly.builders.get(0);
        assertEquals("jar", builder.getId());
        assertEquals("Debug", builder.propertiesList.get(0).confs);
        assertEquals("1", builder.propertiesList.get(0).getValue());
        assertEquals("2", builder.propertiesList.get(1).getValue());
    }

    @Test
    public void serializedRootReadsBackTheSame() throws Exception {
        // Writes the parsed root to a file, parses it again and compares the two toString results.
        Xml module = parse(write("m", "module.xml", MODULE));
        File copy = new File(this.tmp.newFolder("copy"), "module.xml");
        try (Writer w = new FileWriter(copy)) {
            Xml.serialize(w, (Xml.DorriRiaRoot) module);
        }
        assertEquals(module.toString(), parse(copy).toString());
    }

    @Test
    public void failuresNameTheFile() throws Exception {
        // The cases are a missing version, an unsupported version, an unknown file name with a
        // valid root, an unknown element, and a repository without its url attribute.
        String[][] cases = {
            { "module.xml", "<dorriria-module/>", "No 'dorriria-version' attribute" },
            { "module.xml", "<dorriria-module dorriria-version='0.6'/>", "Unsupported format-version attribute defined in root element: 0.6" },
            { "other.xml", "<dorriria-module dorriria-version='0.7'/>", "Unknown file: other.xml" },
            { "module.xml", "<dorriria-module dorriria-version='0.7'><foo/></dorriria-module>", "Element 'foo'" },
            { "module.xml", "<dorriria-module dorriria-version='0.7'><repositories><repository type='svn' org='a' name='b'/></repositories></dorriria-module>", "url" },
        };
        for (String[] c : cases) {
            File f = write("bad", c[0], c[1]);
            String message = assertThrows(DorriRiaException.class, () -> parse(f)).getMessage();
            // A message must start with the path relative to the temporary root, then " : ", and
            // contain the expected text.
            assertTrue(message, message.startsWith("bad/" + c[0] + " : ") && message.contains(c[2]));
        }
    }
}
