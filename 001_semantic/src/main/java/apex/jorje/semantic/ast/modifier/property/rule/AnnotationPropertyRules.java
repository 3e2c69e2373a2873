/*
 * Builds annotation property rules that check a parameter's value and report a failure by marking
 * the parameter invalid in the validation scope's errors, with a localized label naming the
 * property and the annotation type. Integer rules bound a value from above or below. String rules
 * test membership in an allowed set, or reject one value when a permission is absent. A general
 * rule rejects the property itself when a permission is absent. When one of these runs as a hard
 * rule inside an AnnotationPropertyRuleGroup, a failure stops the later rules for that parameter.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

/**
 * Class with static factory methods for {@link AnnotationPropertyRule}s
 */
public final class AnnotationPropertyRules {
    private AnnotationPropertyRules() {
        // This should never be constructed
    }

    /**
     * The upper bound is inclusive: with a limit of 10, a value of 10 passes and 11 is marked
     * invalid.
     */
    public static AnnotationPropertyRule lessThanOrEqual(int value) {
        return new AnnotationPropertyRules.LessThanOrEqual(value);
    }

    /**
     * The lower bound is inclusive: with a limit of 1, a value of 1 passes and 0 is marked
     * invalid.
     */
    public static AnnotationPropertyRule greaterThanOrEqual(int value) {
        return new AnnotationPropertyRules.GreaterThanOrEqual(value);
    }

    /**
     * The allowed values go into a CaseInsensitiveSet built from the given set, and the
     * parameter's string is tested for membership in that set.
     */
    public static AnnotationPropertyRule validStrings(Set<String> values) {
        return new AnnotationPropertyRules.ValidStrings(CaseInsensitiveSet.builder().addAll(values).build());
    }

    /**
     * Only the one given string is guarded; any other string value passes this rule even when the
     * permission is absent.
     */
    public static AnnotationPropertyRule permGuardedString(String value, PlaceholderOrgPerm orgPerm) {
        return new AnnotationPropertyRules.PermGuardedString(value, orgPerm);
    }

    /**
     * Guards the property as a whole, whatever its value.
     */
    public static AnnotationPropertyRule permGuarded(PlaceholderOrgPerm orgPerm) {
        return new AnnotationPropertyRules.PermGuardedProperty(orgPerm);
    }

    /**
     * This is the most generic form of a permGuardedRule. These checks are applied if the annotation
     * parameter is present in the annotated code.
     */
    private static class PermGuardedProperty implements AnnotationPropertyRule {
        private final PlaceholderOrgPerm orgPerm;

        private PermGuardedProperty(PlaceholderOrgPerm orgPerm) {
            this.orgPerm = orgPerm;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            // Reports every property value type, because the check looks at the parameter's
            // presence and location rather than its value.
            return ImmutableSet.copyOf(AnnotationProperty.Type.values());
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, AnnotationParameter parameter) {
            // Both conditions must hold: the access evaluator lacks the permission and
            // Location.isReal accepts the parameter's location. A parameter without a real
            // location is never reported here.
            if (!symbols.getAccessEvaluator().hasPermission(orgPerm) && Location.isReal(parameter.getLoc())) {
                scope.getErrors().markInvalid(parameter, I18nSupport.getLabel("annotation.property.not.supported",
                                                                              parameter.getProperty().getName(),
                                                                              parameter.getAnnotationType()));
            }
        }
    }

    /**
     * Shared base for the integer bounds: it holds the limit and fixes the applicable type to
     * INTEGER, so subclasses only supply the comparison.
     */
    private static abstract class IntegerRule implements AnnotationPropertyRule {
        private final int value;

        private IntegerRule(int value) {
            this.value = value;
        }

        protected int getValue() {
            return value;
        }

        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            // Declared final, so no integer rule can report a different value type.
            return Collections.singleton(AnnotationProperty.Type.INTEGER);
        }
    }

    private static class LessThanOrEqual extends IntegerRule {
        private LessThanOrEqual(int value) {
            super(value);
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();

            if (actual > getValue()) {
                // The label arguments are, in order, the property name, the annotation type, the
                // limit and the actual value.
                scope.getErrors().markInvalid(parameter, I18nSupport.getLabel("annotation.property.less.than.or.equal",
                                                                              parameter.getProperty().getName(),
                                                                              parameter.getAnnotationType(),
                                                                              getValue(),
                                                                              actual));
            }
        }

    }

    private static class GreaterThanOrEqual extends IntegerRule {

        private GreaterThanOrEqual(int value) {
            super(value);
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();

            // The comparison is strict, so a value equal to the limit is not reported.
            if (actual < getValue()) {
                scope.getErrors().markInvalid(parameter,
                                              I18nSupport.getLabel("annotation.property.greater.than.or.equal",
                                                                   parameter.getProperty().getName(),
                                                                   parameter.getAnnotationType(),
                                                                   getValue(),
                                                                   actual));
            }
        }
    }

    /**
     * Shared base for string rules; the final getAllowedTypes fixes the applicable type to STRING
     * for every subclass.
     */
    private static abstract class StringRule implements AnnotationPropertyRule {
        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            return Collections.singleton(AnnotationProperty.Type.STRING);
        }
    }

    private static class ValidStrings extends StringRule {

        private final Set<String> values;

        private ValidStrings(Set<String> values) {
            this.values = values;
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, AnnotationParameter parameter) {
            String actual = parameter.getStringValue();

            // Any string not found in the set is reported, and the offending value is passed to
            // the message.
            if (!values.contains(actual)) {
                scope.getErrors().markInvalid(parameter, I18nSupport.getLabel("annotation.property.bad.string.value",
                                                                              parameter.getProperty().getName(),
                                                                              parameter.getAnnotationType(),
                                                                              actual));
            }
        }
    }

    /**
     * This is a more restrictive form that works on a specific string value.
     */
    private static class PermGuardedString extends StringRule {
        private final String value;
        private final PlaceholderOrgPerm orgPerm;

        public PermGuardedString(String value, PlaceholderOrgPerm orgPerm) {
            this.value = value;
            this.orgPerm = orgPerm;
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope, AnnotationParameter parameter) {
            String actual = parameter.getStringValue();

            // The permission is checked first. When the evaluator grants it, this rule passes
            // whatever the value is.
            if (!symbols.getAccessEvaluator().hasPermission(orgPerm)) {
                // The match ignores case, so a guarded "Foo" also catches "FOO". A null actual
                // never equals the guarded value, so it passes.
                if (value.equalsIgnoreCase(actual)) {
                    scope.getErrors().markInvalid(parameter, I18nSupport.getLabel(
                                                      "annotation.property.invalid.perm.value",
                                                      parameter.getProperty().getName(),
                                                      parameter.getAnnotationType(),
                                                      actual));
                }
            }
        }
    }
}
