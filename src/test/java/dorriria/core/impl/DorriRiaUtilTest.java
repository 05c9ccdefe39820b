/*
 * Tests DorriRiaUtil's directory and repository helpers in a temporary folder. The element type is
 * chosen by which declaration file sits in meta, and each type maps to declaration and build file
 * names. A scope lookup falls back to a default. The file filter is the repository's own or the
 * all-accepting one. A head-revision failure is wrapped. A stub repository lets each test set its
 * filter and its failure.
 */
package dorriria.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dorriria.api.common.ElementType;
import dorriria.api.common.Scope;
import dorriria.api.repo.AbstractSourceRepository;
import dorriria.api.repo.RepositoryPluginException;
import dorriria.core.util.DorriRiaException;
import dorriria.util.FileUtil;

import java.io.File;
import java.io.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DorriRiaUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * filter stays null unless a test sets it. When failure is set, getHeadRevision throws it
     * instead of returning "42".
     */
    static class Repo extends AbstractSourceRepository {
        FileFilter filter;
        RepositoryPluginException failure;

        @Override public String getUniverse() { return "test"; }
        @Override public String getUri() { return "svn://host/repo"; }
        @Override public FileFilter getFileFilter() { return this.filter; }
        @Override public String getHeadRevision() throws RepositoryPluginException {
            if (this.failure != null) throw this.failure;
            return "42";
        }
    }

    private void assertNames(ElementType type, String decl, String build) throws Exception {
        assertEquals(type, DorriRiaUtil.determineElementType(this.tmp.getRoot()));
        assertEquals(decl, DorriRiaUtil.elementType2xmlName(type));
        assertEquals(build, DorriRiaUtil.elementType2buildXmlName(type));
    }

    @Test
    public void elementTypeAndFileNamesOfADirectory() throws Exception {
        // An empty meta folder is refused. Once module.xml exists the type is module. Adding
        // component.xml switches it to component even though module.xml is still there, and
        // deleting module.xml keeps it component.
        File meta = this.tmp.newFolder("meta");
        String message = assertThrows(DorriRiaException.class, () -> DorriRiaUtil.determineElementType(this.tmp.getRoot())).getMessage();
        assertTrue(message.startsWith("Not an dorriria directory: "));
        File module = new File(meta, "module.xml");
        module.createNewFile();
        assertNames(ElementType.module, "module.xml", "module-build.xml");
        new File(meta, "component.xml").createNewFile();
        assertNames(ElementType.component, "component.xml", "component-assembly.xml");
        module.delete();
        assertNames(ElementType.component, "component.xml", "component-assembly.xml");
    }

    @Test
    public void scopeLookupFallsBackToTheDefault() {
        // An unknown name such as "provided" gives the default, and a null name with a null
        // default gives null.
        assertEquals(Scope.runtime, DorriRiaUtil.getScope("runtime", Scope.compile));
        assertEquals(Scope.compile, DorriRiaUtil.getScope("provided", Scope.compile));
        assertEquals(null, DorriRiaUtil.getScope(null, null));
    }

    @Test
    public void fileFilterIsTheRepositorysOwnOrAll() {
        // A plain IRepository lambda gets FILEFILTER_ALL, and so does a source repository whose
        // filter is null. A repository's own filter comes back as the same instance.
        assertSame(FileUtil.FILEFILTER_ALL, DorriRiaUtil.getFileFilter(() -> "test"));
        Repo repo = new Repo();
        assertSame(FileUtil.FILEFILTER_ALL, DorriRiaUtil.getFileFilter(repo));
        repo.filter = f -> f.getName().endsWith(".java");
        assertSame(repo.filter, DorriRiaUtil.getFileFilter(repo));
    }

    @Test
    public void headRevisionAndPluginFailure() throws Exception {
        Repo repo = new Repo();
        // The failure's message follows the repository URI, and the cause is the very exception
        // the plug-in threw.
        assertEquals("42", DorriRiaUtil.getHeadRevision(repo));
        repo.failure = new RepositoryPluginException("connection refused");
        DorriRiaException e = assertThrows(DorriRiaException.class, () -> DorriRiaUtil.getHeadRevision(repo));
        assertEquals("Could not fetch head revision of 'svn://host/repo': connection refused", e.getMessage());
        assertSame(repo.failure, e.getCause());
    }
}
