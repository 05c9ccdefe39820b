package dorriria.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the upstream revisions (repository URI to revision) of an element in memory.
 */
public class DorriRiaContext {
    public final Element element;
    private Map<String, String> upstreamRevisions;

    public DorriRiaContext(Element element, Map<String, String> upstreamRevisions) {
        this.element = element;
        this.upstreamRevisions = new HashMap<String, String>(upstreamRevisions);
    }

    /**
     * A copy: changes take effect through updateUpstreamRevisions.
     */
    public Map<String, String> getUpstreamRevisions() {
        return new HashMap<String, String>(this.upstreamRevisions);
    }

    public void updateUpstreamRevisions(Map<String, String> upstreamRevisions) {
        this.upstreamRevisions = new HashMap<String, String>(upstreamRevisions);
    }

    @Override
    public String toString() {
        return this.element.toString();
    }
}
