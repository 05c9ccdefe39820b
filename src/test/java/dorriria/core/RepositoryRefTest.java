/*
 * Tests RepositoryRef and RepositoryRef.Source against an in-memory repository whose head revision
 * can be changed and whose fetches are counted. source() builds a Source whose context records an
 * optional revision for URI. Outside a workspace, the tests expect a recorded revision that is
 * neither missing nor "workspace". Inside a workspace, a missing revision is fetched once and
 * recorded, while a "workspace" record fetches the head on each call. They also check the universe
 * and the default org.
 */
package dorriria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dorriria.api.common.ElementType;
import dorriria.api.repo.AbstractSourceRepository;
import dorriria.core.impl.EKey;
import dorriria.core.util.DorriRiaException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class RepositoryRefTest {
    private static final String URI = "svn://host/lib";
    private static final EKey KEY = new EKey(ElementType.module, "acme", "app");

    /**
     * The head revision can be changed between calls, and fetches counts getHeadRevision calls so
     * tests can tell when the head was consulted.
     */
    static class Repo extends AbstractSourceRepository {
        String head = "5";
        int fetches;

        @Override public String getUniverse() { return "svn"; }
        @Override public String getUri() { return URI; }
        @Override public String getHeadRevision() {
            this.fetches++;
            return this.head;
        }
    }

    /**
     * A null recorded value leaves URI out of the map. DorriRiaContext copies the map, so tests
     * read the state back through ref.context.
     */
    private static RepositoryRef.Source source(boolean workspace, String recorded, Repo repo) {
        Map<String, String> revisions = new HashMap<String, String>();
        if (recorded != null) revisions.put(URI, recorded);
        return new RepositoryRef.Source(new DorriRiaContext(new Element(KEY, workspace), revisions), "lib", repo, "acme");
    }

    /**
     * Checks only the start of the message, and shows the whole message if the check fails.
     */
    private static void assertProblem(String start, ThrowingRunnable call) {
        String message = assertThrows(DorriRiaException.class, call).getMessage();
        assertTrue(message, message.startsWith(start));
    }

    @Test
    public void universeAndDefaultOrg() throws Exception {
        // With a null repository the universe is "dorriria"; with a repository it is the
        // repository's own.
        assertEquals("dorriria", new RepositoryRef("lib", null).getUniverse());
        RepositoryRef ref = new RepositoryRef("lib", new Repo());
        assertEquals("svn", ref.getUniverse());
        // Asking for the default org before it is set fails.
        assertProblem("\"org\" must be specified for repository: lib", ref::getDefaultOrg);
        ref.setDefaultOrg("acme");
        assertEquals("acme", ref.getDefaultOrg());
    }

    @Test
    public void expectFixedRevision() throws Exception {
        assertEquals("17", source(false, "17", new Repo()).expectFixedRevision());
        // Fails when no revision is recorded, and fails when the recorded value is "workspace".
        assertProblem("Upstream dependency not fixed to a revision: module:acme/app--lib-lib", source(false, null, new Repo())::expectFixedRevision);
        assertProblem("Upstream dependency fixed to workspace", source(false, "workspace", new Repo())::expectFixedRevision);
    }

    @Test
    public void updatedFixedRevisionInAWorkspace() throws Exception {
        Repo repo = new Repo();
        RepositoryRef.Source ref = source(true, null, repo);
        // With no record, the head 5 is fetched and recorded. Changing the head to 6 afterwards
        // still returns 5, without a fetch.
        assertEquals("5", ref.getUpdatedFixedRevision(ref.context, KEY));
        assertEquals("5", ref.context.getUpstreamRevisions().get(URI));
        repo.head = "6";
        assertEquals("5", ref.getUpdatedFixedRevision(ref.context, KEY));

        // After marking the record as workspace, each call fetches: 6, then 7. That makes three
        // fetches in all, and the record stays "workspace".
        ref.setFixedRevisionToWorkspace(ref.context, KEY);
        assertEquals("workspace", ref.context.getUpstreamRevisions().get(URI));
        assertEquals("6", ref.getUpdatedFixedRevision(ref.context, KEY));
        repo.head = "7";
        assertEquals("7", ref.getUpdatedFixedRevision(ref.context, KEY));
        assertEquals(3, repo.fetches);
        assertEquals("workspace", ref.context.getUpstreamRevisions().get(URI));

        // A pinned 17 comes back without a fetch and stays recorded. The last call expects the
        // head, 7, even though pinned.context holding 17 is passed, which makes the fourth fetch.
        RepositoryRef.Source pinned = source(true, "17", repo);
        assertEquals("17", pinned.getUpdatedFixedRevision(pinned.context, KEY));
        assertEquals("17", pinned.context.getUpstreamRevisions().get(URI));
        assertEquals("7", source(true, "workspace", repo).getUpdatedFixedRevision(pinned.context, KEY));
        assertEquals(4, repo.fetches);
    }

    @Test
    public void updatedFixedRevisionOutsideAWorkspaceMustBeFixed() throws Exception {
        // Outside a workspace, a recorded 17 is returned as it is.
        RepositoryRef.Source fixed = source(false, "17", new Repo());
        assertEquals("17", fixed.getUpdatedFixedRevision(fixed.context, KEY));
        RepositoryRef.Source unfixed = source(false, null, new Repo());
        assertProblem("Upstream dependency not fixed to a revision", () -> unfixed.getUpdatedFixedRevision(unfixed.context, KEY));
    }

    @Test
    public void recordedRevisionChangesOnlyInAWorkspace() throws Exception {
        // Outside a workspace, changing 17 to workspace is refused and the record is kept. A
        // record already holding "workspace" accepts the call.
        RepositoryRef.Source pinned = source(false, "17", new Repo());
        assertProblem("Cannot update revision for 'module:acme/app' 17->workspace", () -> pinned.setFixedRevisionToWorkspace(pinned.context, KEY));
        assertEquals("17", pinned.context.getUpstreamRevisions().get(URI));

        RepositoryRef.Source marked = source(false, "workspace", new Repo());
        marked.setFixedRevisionToWorkspace(marked.context, KEY);
        assertEquals("workspace", marked.context.getUpstreamRevisions().get(URI));
    }
}
