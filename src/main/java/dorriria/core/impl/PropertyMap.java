/*
 * A property map that keeps its keys in insertion order, usable as an IPropertyMap.
 */
package dorriria.core.impl;

import dorriria.api.plugin.IPropertyMap;

import java.util.LinkedHashMap;

public class PropertyMap extends LinkedHashMap<String, Object> implements IPropertyMap {
}
