/*
 * Holds resolution groups indexed by name length. The constructor rejects a null group and
 * requires groups[i] to handle i + 1 parts, so getRule(n) is groups.get(n - 1).
 */
package apex.jorje.semantic.symbol.resolver.rules;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class TypeNameResolutionOrder {
    private final List<TypeNameResolutionGroup> groups;

    public TypeNameResolutionOrder(TypeNameResolutionGroup... groups) {
        this.groups = ImmutableList.copyOf(groups);

        for (int i = 0; i < groups.length; i++) {
            Preconditions.checkNotNull(groups[i]);

            final int expected = i + 1;
            Preconditions.checkState(
                    expected == groups[i].getNumParts(),
                    String.format("groups[%d] does not have the expected number of parts: %d", i, expected)
            );
        }
    }

    /**
     * Example: with four groups, getRule(3) returns the third group. The asserts require numParts
     * to be between 1 and size.
     */
    public TypeNameResolutionGroup getRule(int numParts) {
        assert numParts > 0 : "num of parts is less than 1: " + numParts;
        assert hasRule(numParts) : "no group for the number of parts: " + numParts;

        return groups.get(numParts - 1);
    }

    /**
     * This is true for 1 through size; with four groups, hasRule(5) is false.
     */
    public boolean hasRule(int numParts) {
        assert numParts > 0 : "num of parts is less than 1: " + numParts;
        return numParts <= groups.size();
    }

    public int size() {
        return groups.size();
    }
}
