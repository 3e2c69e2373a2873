/*
 * Pairs a name length, counted in dotted parts, with an immutable list of the resolve rules for
 * names of that length, kept in the order given.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class TypeNameResolutionGroup {
    private final int numParts;
    private final List<TypeNameResolveRule> rules;

    TypeNameResolutionGroup(int numParts, TypeNameResolveRule... rules) {
        this.numParts = numParts;
        this.rules = ImmutableList.copyOf(rules);
    }

    int getNumParts() {
        return numParts;
    }

    public List<TypeNameResolveRule> getRules() {
        return rules;
    }
}
