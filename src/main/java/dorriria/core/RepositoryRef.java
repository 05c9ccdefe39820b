/*
 * Binds a repository to a name and an optional context, with a default org that must be set before
 * anyone reads it. The nested Source subclass pins a source repository to a revision. It looks the
 * revision up in the context's upstream revisions map, keyed by repository URI, and caches it in
 * fixedRevision. In a workspace context, a missing entry is filled with the head revision and
 * written back through updateUpstreamRevisions, and the "workspace" marker means follow the
 * current head. Outside a workspace, the revision must already be recorded and cannot be changed.
 */
package dorriria.core;

import dorriria.api.repo.AbstractSourceRepository;
import dorriria.api.repo.IRepository;
import dorriria.core.impl.DorriRiaUtil;
import dorriria.core.impl.EKey;
import dorriria.core.util.DorriRiaException;

import java.util.Map;

public class RepositoryRef {
    /**
     * Marker stored in the upstream revisions map in place of a revision; it means the dependency
     * follows the repository head.
     */
    private static final String WORKSPACE = "workspace";
    
    public final DorriRiaContext context;
    public final String name;
    private final IRepository repository;
    /**
     * Not final, so setDefaultOrg can supply it after construction; null means none, and
     * getDefaultOrg rejects that.
     */
    private String defaultOrg;
    
    /**
     * Chains to the public three-argument constructor, then sets the default org.
     */
    RepositoryRef(DorriRiaContext context, String name, IRepository repository, String defaultOrg) {
        this(context, name, repository);
        this.defaultOrg = defaultOrg;
    }
    
    /**
     * Leaves context null, so toString output begins with "null--".
     */
    RepositoryRef(String name, IRepository repository) {
        this(null, name, repository);
    }

    public RepositoryRef(DorriRiaContext context, String name, IRepository repository) {
        this.context = context;
        this.name = name;
        this.repository = repository;
    }
    
    public IRepository getRepository() {
        return repository;
    }
    
    /**
     * Throws rather than returning null, so the caller's error names the repository that lacks an
     * org.
     */
    public String getDefaultOrg() throws DorriRiaException {
        if (this.defaultOrg == null) {
            throw DorriRiaException.newProblem("\"org\" must be specified for repository: " + this.name);
        }
        return this.defaultOrg;
    }
    
    public void setDefaultOrg(String defaultOrg) {
        this.defaultOrg = defaultOrg;
    }
    
    public String getUniverse() {
        IRepository repo = getRepository();
        // With no repository bound, the universe is "dorriria".
        if (repo == null) return "dorriria";
        return repo.getUniverse();
    }


    /**
     * Context and name joined by two dashes; a context printing as "ctx" and a name "lib" give
     * "ctx--lib".
     */
    @Override
    public String toString() {
        return this.context + "--" + this.name;
    }
    
    static class Source extends RepositoryRef {
        
        /**
         * Cache of the revision read from, or written to, the context's upstream revisions map; it
         * may hold the "workspace" marker.
         */
        private String fixedRevision;

        public Source(DorriRiaContext context, String name, AbstractSourceRepository repository, String defaultOrg) {
            super(context, name, repository, defaultOrg);
        }

        /**
         * The cast holds because the only Source constructor takes an AbstractSourceRepository and
         * the field is final.
         */
        @Override
        public AbstractSourceRepository getRepository() {
            return (AbstractSourceRepository) super.getRepository();
        }
        
        /**
         * Fills the cache from the map only while it is empty, so later map changes are not seen
         * by this ref. Outside a workspace both an absent entry and the marker are errors.
         */
        public String expectFixedRevision() throws DorriRiaException {
            if (this.fixedRevision == null) {
                String repoUrl = this.getRepository().getUri();
                Map<String, String> upstreamRevisions = this.context.getUpstreamRevisions();
                this.fixedRevision = upstreamRevisions.get(repoUrl);
            }
            
            if (this.fixedRevision == null) {
                throw DorriRiaException.newProblem("Upstream dependency not fixed to a revision: " + this + "-" + this.name);
            }
            
            if (this.fixedRevision.equals(WORKSPACE)) {
                throw DorriRiaException.newProblem("Upstream dependency fixed to workspace: " + this + "-" + this.name);
            }
            
            return this.fixedRevision;
        }
        
        /**
         * For a workspace element, a missing entry becomes the current head and is recorded. The
         * marker returns a fresh head on every call without recording anything. Any other value is
         * returned as cached. Non-workspace elements defer to expectFixedRevision.
         */
        public String getUpdatedFixedRevision(DorriRiaContext from, EKey dkey) throws DorriRiaException {
            if (this.context.element.isWorkspace()) {
                if (this.fixedRevision == null) {
                    this.fixedRevision = this.context.getUpstreamRevisions().get(this.getRepository().getUri());
                }
                if (this.fixedRevision == null) {
                    writeFixedRevision(from, dkey, DorriRiaUtil.getHeadRevision(this.getRepository()));
                }
                else if (this.fixedRevision.equals(WORKSPACE)) {
                    return DorriRiaUtil.getHeadRevision(this.getRepository());
                }
                // The recorded revision, or the head that writeFixedRevision just recorded.
                return this.fixedRevision;
            }
            else {
                return expectFixedRevision();
            }
        }
        
        public void setFixedRevisionToWorkspace(DorriRiaContext from, EKey key) throws DorriRiaException {
            // Skips only on the cached value; otherwise writeFixedRevision runs, which throws
            // outside a workspace unless the map already holds the marker.
            if (WORKSPACE.equals(this.fixedRevision)) {
                return;
            }
            writeFixedRevision(from, key, WORKSPACE);
        }
        
        private void writeFixedRevision(DorriRiaContext from, EKey dkey, String revision)
                throws DorriRiaException {
            String repoUrl = this.getRepository().getUri();
            Map<String, String> upstreamRevisions = this.context.getUpstreamRevisions();
            String previousRevision = upstreamRevisions.get(repoUrl);
            
            // A null previous revision counts as different, so the first recording always goes to
            // the map.
            if (!revision.equals(previousRevision)) {
                if (!this.context.element.isWorkspace()) {
                    throw DorriRiaException.newProblem("Cannot update revision for '" + dkey + "' " + previousRevision + "->" + revision);
                }
                else {
                    upstreamRevisions.put(repoUrl, revision);
                    // The whole map, with the new entry, is handed back to the context.
                    this.context.updateUpstreamRevisions(upstreamRevisions);
                }
            }
            
            // Updated whenever nothing was thrown, including when the map already matched.
            this.fixedRevision = revision;
        }
        
    }
    
    
}
