/*
 * A map from string keys to values that callers can put into.
 */
package dorriria.api.plugin;

public interface IPropertyMap {
    Object put(String key, Object value);
}
