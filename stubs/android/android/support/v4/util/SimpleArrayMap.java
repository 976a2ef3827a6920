/*
 * Stand-in for the part of the support library beyond support-v4 r7 that Glide 4.8 calls:
 * a map kept in insertion order, reached by index too.
 */
package android.support.v4.util;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Unlike the library, whose arrays are ordered by key hash so that keyAt follows hash order and
 * lookups are binary searches, this stub keeps keys in insertion order and searches them linearly.
 */
public class SimpleArrayMap<K, V> {
    final ArrayList<K> keys = new ArrayList<>();
    final ArrayList<V> values = new ArrayList<>();

    public int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public int indexOfKey(Object key) {
        return keys.indexOf(key);
    }

    public boolean containsKey(Object key) {
        return keys.contains(key);
    }

    public boolean containsValue(Object value) {
        return values.contains(value);
    }

    public V get(Object key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : values.get(i);
    }

    public K keyAt(int index) {
        return keys.get(index);
    }

    public V valueAt(int index) {
        return values.get(index);
    }

    public V setValueAt(int index, V value) {
        return values.set(index, value);
    }

    public V put(K key, V value) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            return values.set(i, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> other) {
        for (int i = 0; i < other.size(); i++) {
            put(other.keyAt(i), other.valueAt(i));
        }
    }

    public V remove(Object key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : removeAt(i);
    }

    public V removeAt(int index) {
        keys.remove(index);
        return values.remove(index);
    }

    public void clear() {
        keys.clear();
        values.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SimpleArrayMap)) {
            return false;
        }
        SimpleArrayMap<?, ?> m = (SimpleArrayMap<?, ?>) o;
        if (m.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!m.containsKey(keyAt(i)) || !Objects.equals(m.get(keyAt(i)), valueAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < size(); i++) {
            h += Objects.hashCode(keyAt(i)) ^ Objects.hashCode(valueAt(i));
        }
        return h;
    }
}
