package dorriria.core.conf;

import java.util.Set;

/**
 * A set of configuration names, e.g. "OSX_x86_64,Debug".
 */
public class ConfSet {
    public final Set<String> names;

    ConfSet(Set<String> names) {
        this.names = names;
    }
}
