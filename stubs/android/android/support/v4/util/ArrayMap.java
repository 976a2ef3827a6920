/*
 * Stand-in for the part of the support library beyond support-v4 r7 that Glide 4.8 calls.
 */
package android.support.v4.util;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> {

    public ArrayMap() {
    }
}
