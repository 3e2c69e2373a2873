package apex.jorje.semantic.common.iterable;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set of names compared without regard to case.
 */
public class CaseInsensitiveSet extends TreeSet<String> {
    private static final long serialVersionUID = 1L;

    public CaseInsensitiveSet() {
        // Adding a name that differs only in case from one already held keeps the first and
        // returns false.
        super(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * The type argument is accepted for call sites that name it; the set always holds strings.
     */
    public static <T> Builder builder() {
        return new Builder();
    }

    /**
     * Collects names and builds an unmodifiable case-insensitive set.
     */
    public static class Builder {
        private final CaseInsensitiveSet set = new CaseInsensitiveSet();

        private Builder() {
        }

        public Builder add(String value) {
            set.add(value);
            return this;
        }

        public Builder addAll(Collection<String> values) {
            set.addAll(values);
            return this;
        }

        public Set<String> build() {
            // Copied so later adds on the builder do not change a set already built.
            CaseInsensitiveSet copy = new CaseInsensitiveSet();
            copy.addAll(set);
            return Collections.unmodifiableSet(copy);
        }
    }
}
