package dorriria.core.impl;

import dorriria.api.common.ElementType;

/**
 * The key of an element: its type, org and name.
 */
public class EKey {
    private final ElementType type;
    private final String org;
    private final String name;

    public EKey(ElementType type, String org, String name) {
        this.type = type;
        this.org = org;
        this.name = name;
    }

    @Override
    public String toString() {
        return this.type + ":" + this.org + "/" + this.name;
    }
}
