package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * A {@link AnnotationRuleGroup} is a set of rules that are applied to an annotation.
 * Validation rules come in two types: hard and soft.
 *
 * Breaking "hard" rules prevents other rules from being fired, while "soft" rules
 * keep going on.
 */
public class AnnotationRuleGroup {
   /**
    * Group with no modifier and no rules. Its build passes the assertion because the modifier is
    * null.
    */
   public static final AnnotationRuleGroup EMPTY = AnnotationRuleGroup.builder().build();
   private final ModifierOrAnnotationTypeInfo modifier;
   private final Set<AnnotationRule> softRules;
   private final Set<AnnotationRule> hardRules;
   private final AnnotationContextRule contextRule;

   private AnnotationRuleGroup(Builder builder) {
      modifier = builder.modifier;
      softRules = builder.softRules;
      hardRules = builder.hardRules;
      contextRule = builder.contextRule;
   }

   public static Builder builder() {
      return new Builder();
   }

   public void validate(AnnotationContext ctx) {
      // A duplicate only adds an error; the rules below still run, although that error can make
      // the first hard rule's check stop them.
      if (ctx.getModifiers().getDuplicates().contains(modifier)) {
          ctx.addError(I18nSupport.getLabel("duplicate.modifier", modifier));
      }

      // First we apply the "Hard" rules in a specific order.
      // If any of them should fail, don't fire any other rule, and just don't do other things
      for (AnnotationRule hardRule : hardRules) {
         hardRule.validate(ctx, ctx.getModifiers(), modifier.toString());

         // Checks the node's overall invalid state, so the duplicate-modifier error above, or any
         // earlier error, stops the group after the first hard rule.
         if (ctx.getScope().getErrors().isInvalid(ctx.getNode())) {
            return;
         }
      }

      // Now we apply the "soft" rules, and do not worry about if the modifier gets marked as invalid
      for (AnnotationRule rule : softRules) {
         rule.validate(ctx, ctx.getModifiers(), modifier.toString());
      }

      // Finally, we allow type specific rules to be applied
      if (contextRule != null) {
         ctx.accept(contextRule);
      }
   }

    public static class Builder {
        private Set<AnnotationRule> softRules = Collections.emptySet();
        private Set<AnnotationRule> hardRules = Collections.emptySet();
        private AnnotationContextRule contextRule;
        private ModifierOrAnnotationTypeInfo modifier;

        private Builder() {
        }

        public AnnotationRuleGroup build() {
            // Any group with a modifier must include an AllowedElementsRule among its hard rules.
            // This is checked only when assertions are enabled.
            assert modifier == null || Iterables.tryFind(this.hardRules, new Predicate<AnnotationRule>() {
                @Override
                public boolean apply(AnnotationRule input) {
                    return input instanceof AnnotationRules.AllowedElementsRule;
                }
            }).isPresent() : "illegal modifier/annotation without element specific rule";


            return new AnnotationRuleGroup(this);
        }

        /**
         * Optional; when it is null, no element-specific rule runs.
         */
        public Builder setContextRule(AnnotationContextRule contextRule) {
            this.contextRule = contextRule;
            return this;
        }

        /**
         * Each call replaces the earlier soft rules. Duplicates are dropped and the argument order
         * is kept.
         */
        public Builder addSoftRules(AnnotationRule... softRules) {
           this.softRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(softRules)));
           return this;
        }

       /**
        * Each call replaces the earlier hard rules. The argument order is kept, which fixes the
        * order in which they run.
        */
       public Builder addHardRules(AnnotationRule... rules) {
          hardRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(rules)));
          return this;
       }

       public Builder setModifier(ModifierOrAnnotationTypeInfo modifier) {
           this.modifier = modifier;
           return this;
       }
    }
}
