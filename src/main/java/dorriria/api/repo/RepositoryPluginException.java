/*
 * Checked failure of repository operations such as getHeadRevision, with a message and optionally
 * a cause.
 */
package dorriria.api.repo;

public class RepositoryPluginException extends Exception {
    public RepositoryPluginException(String message) {
        super(message);
    }

    public RepositoryPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
