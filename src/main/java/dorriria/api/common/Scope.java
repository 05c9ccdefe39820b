package dorriria.api.common;

public enum Scope {
    compile,
    runtime,
    test;

    /**
     * Null for an unknown name or null.
     */
    public static Scope get(String name) {
        for (Scope scope : values()) {
            if (scope.name().equals(name)) return scope;
        }
        return null;
    }
}
