/*
 * Builds the AnnotationRule objects that check where an annotation may appear and which modifiers
 * may or must come with it. Leaf rules inspect the ModifierGroup handed to them or the
 * AnnotationContext, and report each problem through context.addError with an I18nSupport label.
 * Wrapper rules hold an inner rule and either call it only when a condition holds (element kind,
 * defining or enclosing unit type, version range, a modifier on the defining type), or call it
 * with a different context, modifier group or name. Wrappers pass on a rewritten name, so an error
 * from a nested rule names the setting it was checked in. Each rule keeps only final fields set in
 * its constructor, so one built rule can be run against many contexts.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Static factory methods to create an annotation rule against an {@link apex.jorje.semantic.ast.modifier.Annotation}.
 * An annotation rule will validate the use of an annotation on some modifiers, if it applies
 * (e.g. rules that are specific to an element or a unit type will ignore modifiers on other elements types
 * or unit types).
 */
public final class AnnotationRules {
    private AnnotationRules() {}

    /**
     * @return required by other modifiers
     */
    public static AnnotationRule requiredModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        // Reports one error for each listed modifier that is missing; with X and Y required and
        // neither present, validate adds two errors.
        return new RequiredModifiersRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Incompatible with other modifiers.
     */
    public static AnnotationRule disallowedModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        return new DisallowedModifiersRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Must be used with at least one of the given modifiers.
     * @return must be used with at least one of the given modifiers.
     */
    public static AnnotationRule requiredAnyModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new RequiredAnyModifierRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Modifiers that are redundant to this annotation.
     * @return redundant modifier that can be used with this annotation
     */
    public static AnnotationRule redundantModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new RedundantModifierRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Modifiers that are equivalent to this annotation.
     */
    public static AnnotationRule equivalentModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new EquivalentModifierRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Applies an annotation rules on a particular {@link Element}.
     * @return annotation rules on a particular element.
     */
    public static AnnotationRule elementSpecific(AnnotationRule rule, Element ...elements) {
        return new ElementSpecificRule(rule, MoreIterables.linkedHashSet(elements));
    }

    /**
     * Applies an annotation rules on a particular {@link UnitType}.
     * @return annotation rules on a particular {@link UnitType}.
     */
    public static AnnotationRule unitTypeSpecific(AnnotationRule rule, UnitType... unitTypes) {
        return new UnitTypeSpecificRule(rule, MoreIterables.linkedHashSet(unitTypes));
    }

    /**
     * Applies an annotation rules on a particular version range.
     * @return annotation rules on a particular version range.
     */
    public static AnnotationRule versioned(AnnotationRule rule, Version minVersion, Version maxVersion) {
        return new VersionedRule(rule, minVersion, maxVersion);
    }

    public static AnnotationRule minVersioned(AnnotationRule rule, Version minVersion) {
        // Delegates to versioned with Version.NOT_SPECIFIED as the upper bound, so
        // Version.isBetween alone decides how that bound is read.
        return versioned(rule, minVersion, Version.NOT_SPECIFIED);
    }

    public static AnnotationRule minVersion(Version minVersion) {
        // Unlike versioned, this does not gate another rule: it adds its own error when the
        // context version is below the minimum.
        return new MinVersionRule(minVersion);
    }

    /**
     * Some rules should be applied against the defining type of a modifier, rather than the modifiers themselves.
     * @return applies an annotation rules against some modifiers from the defining type of the associated element.
     */
    public static AnnotationRule definingType(AnnotationRule rule) {
        return new DefiningTypeRule(rule);
    }

    /**
     * This rule will validate if and only if the definingType has the given modifier.
     * @return conditionally validates if the given modifier is set on the defining type.
     */
    public static AnnotationRule definingTypeCondition(AnnotationRule rule, ModifierOrAnnotationTypeInfo modifier) {
        return new DefiningTypeConditionRule(rule, modifier);
    }

    public static AnnotationRule requiredDefiningType(UnitType... unitTypes) {
        // Collects the unit types into a set; the rule skips contexts that have no defining type.
        return new RequiredDefiningTypeRule(MoreIterables.linkedHashSet(unitTypes));
    }

    public static AnnotationRule allowedElements(Element... elements) {
        // The element set must be non-empty, which the rule's constructor asserts.
        return new AllowedElementsRule(MoreIterables.linkedHashSet(elements));
    }

    // Only allowed in trusted code.
    public static AnnotationRule internalVisible() {
        return new InternalVisibleRule();
    }

    public static AnnotationRule requiredTopLevel() {
        // Checks the defining type, not the annotated element, so a member of a nested type is
        // also rejected.
        return new RequiredTopLevelRule();
    }

    public static AnnotationRule enclosingType(AnnotationRule rule) {
        // The inner rule runs against the enclosing type's context and modifiers; elements whose
        // defining type has no enclosing type are skipped.
        return new EnclosingTypeRule(rule);
    }

    public static AnnotationRule enclosingUnitTypeSpecific(AnnotationRule rule, UnitType... unitTypes) {
        // Unlike enclosingType, this runs the inner rule only when the enclosing type's unit type
        // is one of those given.
        return new EnclosingUnitTypeSpecificRule(rule, MoreIterables.linkedHashSet(unitTypes));
    }

    public static AnnotationRule noNewProtectedMethod() {
        // Only meant for method and constructor contexts, as the rule asserts.
        return new NoNewProtectedMethodRule();
    }

    /**
     * A null defining type means there is nothing to check, so no error is added.
     */
    private static class RequiredTopLevelRule implements AnnotationRule {
        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if ((context.getDefiningType() != null) &&
                    !TypeInfoUtil.isTopLevel(context.getDefiningType())) {
                // Picks the message by element kind: an annotated type is itself not top level,
                // while a member sits inside a nested type.
                if (context.getElement().isType()) {
                    context.addError(I18nSupport.getLabel("modifier.not.on.top.level.type", name));
                } else {
                    context.addError(I18nSupport.getLabel("modifier.not.in.top.level.type", name, context.getElement()));
                }
            }
        }
    }

    private static class EnclosingTypeRule implements AnnotationRule {
        private final AnnotationRule rule;
        EnclosingTypeRule(AnnotationRule rule) {
            this.rule = rule;
        }

        /**
         * Skips contexts without a defining type and top-level types, which have no enclosing
         * type.
         */
        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if (context.getDefiningType() == null ||
                    context.getDefiningType().getEnclosingType() == null) {
                return;
            }
            // The new TypeContext keeps the original node and scope, so errors raised by the inner
            // rule are attached to the annotated node.
            AnnotationContext enclosingTypeContext = new TypeContext(
                    context.getDefiningType().getEnclosingType(),
                    context.getNode(),
                    context.getScope());
            // The name is wrapped in the "enclosing.type.for" label so the inner rule's message
            // points at the enclosing type.
            this.rule.validate(enclosingTypeContext,
                    enclosingTypeContext.getModifiers(),
                    I18nSupport.getLabel("enclosing.type.for", name, context.getElement()));
        }
    }

    private static class EnclosingUnitTypeSpecificRule implements AnnotationRule {
        private final AnnotationRule rule;
        private final Set<UnitType> types;

        EnclosingUnitTypeSpecificRule(AnnotationRule rule, Set<UnitType> types) {
            this.rule = rule;
            this.types = types;
        }

        /**
         * The three checks run in order so that each getter is called only after the value it is
         * called on was found non-null.
         */
        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if (context.getDefiningType() == null ||
                context.getDefiningType().getEnclosingType() == null ||
                !types.contains(context.getDefiningType().getEnclosingType().getUnitType())) {
                return;
            }

            AnnotationContext enclosingTypeContext = new TypeContext(
                    context.getDefiningType().getEnclosingType(),
                    context.getNode(),
                    context.getScope());
            // The context handed on is the enclosing type's, while the modifier group is the
            // original context's; the name becomes a label listing the allowed unit types joined
            // with commas.
            this.rule.validate(enclosingTypeContext,
                    context.getModifiers(),
                    I18nSupport.getLabel("enclosing.type", Joiner.on(",").join(types)));
        }
    }

    private static class RequiredDefiningTypeRule implements AnnotationRule {
        private final Set<UnitType> types;

        RequiredDefiningTypeRule(Set<UnitType> types) {
            this.types = types;
        }

        /**
         * With types holding only CLASS, a member whose defining type has another unit type gets
         * one error naming that unit type; a null defining type is skipped.
         */
        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if ((context.getDefiningType() != null) &&
                    !types.contains(context.getDefiningType().getUnitType())) {
                context.addError(I18nSupport.getLabel("modifier.illegal.defining.type", name, context.getDefiningType().getUnitType()));
            }
        }
    }

    private static class RequiredModifiersRule implements AnnotationRule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RequiredModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Iterates the rule's own set (this.modifiers) and looks each one up in the group
            // passed in, which the parameter of the same name shadows.
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.none(modifier)) {
                    context.addError(I18nSupport.getLabel("modifier.requires", name, context.getElement(), modifier));
                }
            }
        }
    }

    private static class NoNewProtectedMethodRule implements AnnotationRule {
        /**
         * Assumes the context has a defining type, since getDefiningType() is dereferenced without
         * a null check.
         */
        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            assert (context.getElement() == Element.METHOD ||
                    context.getElement() == Element.CONSTRUCTOR);

            // Adds an error unless the defining type is virtual or abstract, or the method itself
            // is marked override; the override check reads the context's modifiers, not the
            // modifiers argument.
            if (context.getDefiningType().getModifiers().none(ModifierTypeInfos.VIRTUAL)
                && context.getDefiningType().getModifiers().none(ModifierTypeInfos.ABSTRACT)
                && !context.getModifiers().has(ModifierTypeInfos.OVERRIDE)) {
                context.addError(I18nSupport.getLabel("invalid.new.protected.method"));
            }
        }
    }

    private static class RedundantModifierRule implements AnnotationRule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RedundantModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // One error per listed modifier that is also present in the group passed in.
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.has(modifier)) {
                    context.addError(I18nSupport.getLabel("modifier.is.by.default", context.getElement(), modifier));
                }
            }
        }
    }

    /**
     * Checks the modifiers passed in, so wrapping this in definingType checks the defining
     * type's modifiers. An empty set always produces an error.
     */
    private static class RequiredAnyModifierRule implements AnnotationRule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;
        /**
         * The comma-separated list of allowed modifiers, joined once in the constructor in the
         * set's iteration order and reused in every error message.
         */
        private final String value;

        public RequiredAnyModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.value = Joiner.on(", ").join(modifiers);
            this.modifiers = modifiers;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // With A and B required and a group holding B and C, the intersection is {B}, so no
            // error; a group holding only C gives an empty intersection and one error.
            if (Sets.intersection(this.modifiers, modifiers.all()).isEmpty()) {
                context.addError(I18nSupport.getLabel("modifier.requires.at.least", name, context.getElement(), this.value));
            }
        }
    }

    /**
     * Package-private, unlike the other rules here.
     */
    static class AllowedElementsRule implements AnnotationRule {
        private final Set<Element> elements;
        AllowedElementsRule(Set<Element> elements) {
            // The assertion only fires when assertions are enabled; otherwise an empty set is kept
            // and validate then adds no error for any element.
            assert !elements.isEmpty() : "illegal allowed elements rule";
            this.elements = elements;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // The isEmpty check keeps an empty set from rejecting every element.
            if (!elements.isEmpty() && !elements.contains(context.getElement())) {
                context.addError(I18nSupport.getLabel("modifier.is.not.allowed", name, context.getElement()));
            }
        }
    }

    private static class DefiningTypeConditionRule implements AnnotationRule {
        private final AnnotationRule rule;
        private final ModifierOrAnnotationTypeInfo modifier;

        DefiningTypeConditionRule(AnnotationRule rule, ModifierOrAnnotationTypeInfo modifier) {
            this.rule = rule;
            this.modifier = modifier;
        }

        /**
         * Runs the inner rule on the same modifiers only when the defining type exists and carries
         * the given modifier; otherwise nothing is checked.
         */
        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if (context.getDefiningType() != null &&
                    context.getDefiningType().getModifiers().has(modifier)) {
                // The name is rewritten with the "defining.type.requires" label so the inner
                // rule's message mentions the triggering modifier.
                this.rule.validate(context, modifiers, I18nSupport.getLabel("defining.type.requires", modifier, name));
            }
        }
    }

    private static class DefiningTypeRule implements AnnotationRule {
        private final AnnotationRule rule;

        DefiningTypeRule(AnnotationRule rule) {
            this.rule = rule;
        }

        /**
         * Replaces the modifier group with the defining type's, so an inner rule such as
         * requiredAnyModifier checks the type rather than the member; no defining type means no
         * check.
         */
        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if (context.getDefiningType() != null) {
                this.rule.validate(context, context.getDefiningType().getModifiers(), I18nSupport.getLabel("modifier.illegal.defining.type.for", name));
            }
        }
    }

    private static class DisallowedModifiersRule implements AnnotationRule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        DisallowedModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // One error per listed modifier found in the group passed in.
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.has(modifier)) {
                    context.addError(I18nSupport.getLabel("modifier.cannot.be", name, context.getElement(), modifier));
                }
            }
        }
    }

    private static class ElementSpecificRule implements AnnotationRule {
        private final AnnotationRule rule;
        private final Set<Element> elements;

        ElementSpecificRule(AnnotationRule rule, Set<Element> elements) {
            this.elements = elements;
            this.rule = rule;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Filters on the context's element kind; the inner rule gets the same context,
            // modifiers and name unchanged.
            if (this.elements.contains(context.getElement())) {
                this.rule.validate(context, modifiers, name);
            }
        }
    }

    private static class EquivalentModifierRule implements AnnotationRule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        EquivalentModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                // Uses the same label as RedundantModifierRule, but passes the annotation name
                // where that rule passes the element.
                if (modifiers.has(modifier)) {
                    context.addError(I18nSupport.getLabel("modifier.is.by.default", name, modifier));
                }
            }
        }
    }

    private static class InternalVisibleRule implements AnnotationRule {
        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // The check depends only on context.isTrusted(), not on the modifiers.
            if (!context.isTrusted()) {
                context.addError(I18nSupport.getLabel("modifier.is.internal", name));
            }
        }
    }

    private static class UnitTypeSpecificRule implements AnnotationRule {
        private final AnnotationRule rule;
        private final Set<UnitType> unitTypes;

        UnitTypeSpecificRule(AnnotationRule rule, Set<UnitType> unitTypes) {
            this.unitTypes = unitTypes;
            this.rule = rule;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Filters on the defining type's unit type; a context with no defining type is
            // skipped.
            if (context.getDefiningType() != null && unitTypes.contains(context.getDefiningType().getUnitType())) {
                this.rule.validate(context, modifiers, name);
            }
        }
    }

    private static class VersionedRule implements AnnotationRule {
        private final Version minVersion;
        private final Version maxVersion;
        private final AnnotationRule rule;

        VersionedRule(AnnotationRule rule, Version minVersion, Version maxVersion) {
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
            this.rule = rule;
        }

        @Override public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // The range test is left to Version.isBetween; outside the range the inner rule is not
            // run at all.
            if (context.getVersion().isBetween(minVersion, maxVersion)) {
                this.rule.validate(context, modifiers, name);
            }
        }
    }

    private static class MinVersionRule implements AnnotationRule {
        private final Version minVersion;

        MinVersionRule(Version minVersion) {
            this.minVersion = minVersion;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            Version current = context.getVersion();
            // With a current version below minVersion, one error names the annotation, the element
            // and the minimum required.
            if (!current.isGreaterThanOrEqual(minVersion)) {
                context.addError(I18nSupport.getLabel("modifier.min.version",
                        name, context.getElement(), minVersion));
            }
        }
    }
}
