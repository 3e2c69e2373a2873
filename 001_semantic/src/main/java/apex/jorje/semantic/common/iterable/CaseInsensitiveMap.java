package apex.jorje.semantic.common.iterable;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map keyed by names compared without regard to case; iteration is in case-insensitive key
 * order. A later put with a key differing only in case replaces the value and keeps the first key.
 */
public class CaseInsensitiveMap<V> extends TreeMap<String, V> {
    private static final long serialVersionUID = 1L;

    public CaseInsensitiveMap() {
        // The comparator makes get, containsKey and remove ignore case; a null key throws
        // NullPointerException.
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public static <V> Builder<V> builder() {
        return new Builder<>();
    }

    /**
     * Collects entries and builds an unmodifiable case-insensitive map; a repeated key keeps the
     * last value.
     */
    public static class Builder<V> {
        private final CaseInsensitiveMap<V> map = new CaseInsensitiveMap<>();

        private Builder() {
        }

        public Builder<V> put(String key, V value) {
            map.put(key, value);
            return this;
        }

        public Map<String, V> build() {
            // Copied so later puts on the builder do not show through a map already built.
            CaseInsensitiveMap<V> copy = new CaseInsensitiveMap<>();
            copy.putAll(map);
            return Collections.unmodifiableMap(copy);
        }
    }
}
