/*
 * Stand-in for the part of the support library beyond support-v4 r7 that Glide 4.8 calls: a
 * SimpleArrayMap that is also a java.util.Map (Glide's RequestOptions copy theirs with putAll).
 */
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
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

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    int index;

                    @Override
                    public boolean hasNext() {
                        return index < ArrayMap.this.size();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        Map.Entry<K, V> e = new AbstractMap.SimpleEntry<>(keyAt(index), valueAt(index));
                        index++;
                        return e;
                    }

                    @Override
                    public void remove() {
                        removeAt(--index);
                    }
                };
            }

            @Override
            public int size() {
                return ArrayMap.this.size();
            }
        };
    }

    @Override
    public Set<K> keySet() {
        return new java.util.LinkedHashSet<>(keys);
    }

    @Override
    public Collection<V> values() {
        return new java.util.ArrayList<>(values);
    }
}
