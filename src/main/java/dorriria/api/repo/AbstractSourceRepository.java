package dorriria.api.repo;

import java.io.FileFilter;

/**
 * Implemented by repository plug-ins, which the caller hands in.
 */
public abstract class AbstractSourceRepository implements IRepository {
    public abstract String getUri();

    public abstract String getHeadRevision() throws RepositoryPluginException;

    /**
     * Null when the repository has no filter of its own.
     */
    public FileFilter getFileFilter() {
        return null;
    }
}
