/*
 * Stores each entry in a LinkedHashMap under its key lower-cased with the English locale, while
 * the entry itself keeps the key as first given. AbstractMap builds keySet, values, iteration and
 * equality on entrySet, which reads those stored entries in insertion order.
 */
package apex.jorje.semantic.common.iterable;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A map keyed by names compared without regard to case that iterates in insertion order. Each
 * entry keeps the key it was first put with.
 */
public class LinkedCaseInsensitiveMap<V> extends AbstractMap<String, V> {
    private final Map<String, Entry<String, V>> entries = new LinkedHashMap<>();

    /**
     * A fixed locale keeps the lower-cased keys the same whatever the default locale is. A
     * non-String key becomes null, so it is looked up under null and never matches a name.
     */
    private static String toKey(Object key) {
        return key instanceof String ? ((String) key).toLowerCase(Locale.ENGLISH) : null;
    }

    @Override
    public V put(String key, V value) {
        String lower = toKey(key);
        Entry<String, V> entry = entries.get(lower);
        // An existing key updates the stored entry in place, so put("Name", 1) then put("NAME", 2)
        // leaves one entry keyed "Name" with value 2 in its first position and returns 1.
        if (entry != null) {
            return entry.setValue(value);
        }
        entries.put(lower, new SimpleEntry<>(key, value));
        return null;
    }

    @Override
    public V get(Object key) {
        Entry<String, V> entry = entries.get(toKey(key));
        return entry == null ? null : entry.getValue();
    }

    @Override
    public boolean containsKey(Object key) {
        return entries.containsKey(toKey(key));
    }

    @Override
    public V remove(Object key) {
        Entry<String, V> entry = entries.remove(toKey(key));
        return entry == null ? null : entry.getValue();
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public Set<Entry<String, V>> entrySet() {
        return new AbstractSet<Entry<String, V>>() {
            @Override
            public Iterator<Entry<String, V>> iterator() {
                // The stored SimpleEntry objects are handed out themselves, so setValue on an
                // entry writes through to the map, and removing through this iterator removes from
                // the backing map.
                return entries.values().iterator();
            }

            @Override
            public int size() {
                return entries.size();
            }
        };
    }
}
