package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * A set of {@link AnnotationPropertyRule}s that should be applied to the value of an annotation property
 */
public class AnnotationPropertyRuleGroup {

    /**
     * Shared group with no rules, whose validate does nothing.
     */
    public static final AnnotationPropertyRuleGroup NONE = AnnotationPropertyRuleGroup.builder().build();
    private final Set<AnnotationPropertyRule> softRules;
    private final Set<AnnotationPropertyRule> hardRules;

    private AnnotationPropertyRuleGroup(Builder builder) {
        this.hardRules = builder.hardRules;
        this.softRules = builder.softRules;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Hard rules run in insertion order and stop at the first one that leaves the parameter
     * invalid; soft rules all run afterwards, whatever they report.
     */
    public void validate(SymbolResolver symbols, ValidationScope scope, AnnotationParameter parameter) {
        // First we apply the "Hard" rules in a specific order.
        // If any of them should fail, don't fire any other rule, and just don't do other things
        for (AnnotationPropertyRule hardRule : hardRules) {
           hardRule.validate(symbols, scope, parameter);

           // Checks the parameter's overall invalid state, so an error recorded on it before this
           // group ran also stops the hard rules.
           if (scope.getErrors().isInvalid(parameter)) {
              return;
           }
        }

        // Now we apply the "soft" rules, and do not worry about if the parameter gets marked as invalid
        for (AnnotationPropertyRule rule : softRules) {
           rule.validate(symbols, scope, parameter);
        }
    }

    /**
     * Hard rules come first, then soft rules, in the order each was added.
     */
    public Iterable<AnnotationPropertyRule> getRules() {
        return Iterables.concat(hardRules, softRules);
    }


    public static class Builder {
        private Set<AnnotationPropertyRule> softRules = Collections.emptySet();
        private Set<AnnotationPropertyRule> hardRules = Collections.emptySet();

        private Builder() {
        }

        /**
         * Each call replaces the earlier hard rules instead of adding to them. The LinkedHashSet
         * keeps the argument order and drops duplicates, and ImmutableSet keeps that order for
         * iteration.
         */
        public Builder addHardRules(AnnotationPropertyRule... hardRules) {
            // This needs to be a deterministic ordering
            this.hardRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(hardRules)));
            return this;
        }

        /**
         * Each call replaces the earlier soft rules. Duplicates are dropped and the argument order
         * is kept.
         */
        public Builder addSoftRules(AnnotationPropertyRule... softRules) {
            this.softRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(softRules)));
            return this;
        }

        public AnnotationPropertyRuleGroup build() {
            return new AnnotationPropertyRuleGroup(this);
        }


    }
}
