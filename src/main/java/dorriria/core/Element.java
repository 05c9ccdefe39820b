package dorriria.core;

import dorriria.core.impl.EKey;

/**
 * The element a context works on, and whether it is checked out as a workspace.
 */
public class Element {
    private final EKey key;
    private final boolean workspace;

    public Element(EKey key, boolean workspace) {
        this.key = key;
        this.workspace = workspace;
    }

    public boolean isWorkspace() {
        return this.workspace;
    }

    @Override
    public String toString() {
        return this.key.toString();
    }
}
