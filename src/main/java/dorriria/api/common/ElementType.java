/*
 * The two kinds of element directory: component and module.
 */
package dorriria.api.common;

public enum ElementType {
    component,
    module
}
