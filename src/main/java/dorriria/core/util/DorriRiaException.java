/*
 * The core's checked error, built only through two factories: newProblem for a plain message, and
 * wrapPluginException, which appends the plug-in's message after ": " and keeps it as the cause.
 */
package dorriria.core.util;

import dorriria.api.repo.RepositoryPluginException;

public class DorriRiaException extends Exception {
    private DorriRiaException(String message, Throwable cause) {
        super(message, cause);
    }

    public static DorriRiaException newProblem(String message) {
        return new DorriRiaException(message, null);
    }

    public static DorriRiaException wrapPluginException(String message, RepositoryPluginException cause) {
        return new DorriRiaException(message + ": " + cause.getMessage(), cause);
    }
}
