/*
 * Stand-in for the part of the support library beyond support-v4 r7 that Glide 4.8 calls:
 * SimpleArrayMap as a java.util.Map.
 */
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    public ArrayMap() {
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * A snapshot of immutable entries; the library's entry set writes through to the map.
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        Set<Entry<K, V>> set = new LinkedHashSet<>();
        for (int i = 0; i < size(); i++) {
            set.add(new AbstractMap.SimpleImmutableEntry<>(keyAt(i), valueAt(i)));
        }
        return set;
    }

    @Override
    public Set<K> keySet() {
        return new LinkedHashSet<>(keys);
    }

    @Override
    public Collection<V> values() {
        return values;
    }
}
