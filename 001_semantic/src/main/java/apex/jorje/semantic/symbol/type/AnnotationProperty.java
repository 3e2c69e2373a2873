/*
 * Describes one property an annotation may take: its name, whether it is required, its value type,
 * an optional default and a group of rules. Properties are made through the package-private
 * Builder. Under assertions, its build() checks that the default matches the type and that every
 * rule allows that type. The two predicates let callers filter properties by being required or by
 * having a default.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRule;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRuleGroup;

import com.google.common.base.Predicate;

public class AnnotationProperty {
    public static final Predicate<AnnotationProperty> IS_REQUIRED = new Predicate<AnnotationProperty>() {
        @Override
        public boolean apply(final AnnotationProperty property) {
            return property.isRequired();
        }
    };

    public static final Predicate<AnnotationProperty> HAS_DEFAULT = new Predicate<AnnotationProperty>() {
        @Override
        public boolean apply(AnnotationProperty property) {
            return property.getDefaultValue() != null;
        }
    };

    private final String name;
    private final boolean required;
    private final Object defaultValue;
    private final Type type;
    private final AnnotationPropertyRuleGroup rules;

    /**
     * Each value type is paired with the Java class that a default value must have exactly.
     */
    public enum Type {
        BOOLEAN(Boolean.class),
        INTEGER(Integer.class),
        STRING(String.class);

        private final Class clazz;

        Type(Class clazz) {
            this.clazz = clazz;
        }
    }

    private AnnotationProperty(Builder builder) {
        name = builder.name;
        required = builder.required;
        defaultValue = builder.defaultValue;
        type = builder.type;
        rules = builder.rules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public Type getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public AnnotationPropertyRuleGroup getRules() {
        return rules;
    }

    static class Builder {
        private String name;
        private boolean required;
        private Type type;
        private Object defaultValue;
        private AnnotationPropertyRuleGroup rules;

        /**
         * Also resets type to STRING and rules to NONE, so call it before setType or setRules or
         * their values are lost.
         */
        Builder setName(final String name) {
            this.name = name;
            this.type = Type.STRING; // default type
            this.rules = AnnotationPropertyRuleGroup.NONE;
            return this;
        }

        Builder setRequired() {
            this.required = true;
            return this;
        }

        Builder setType(Type type) {
            this.type = type;
            return this;
        }

        Builder defaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        Builder setRules(AnnotationPropertyRuleGroup rules) {
            this.rules = rules;
            return this;
        }

        /**
         * True when each rule's allowed types contain this property's type, and an empty rule
         * group passes; if setName was never called, rules is null and this throws.
         */
        private boolean assertRules() {
            boolean validRules = true;
            for (final AnnotationPropertyRule rule : rules.getRules()) {
                validRules &= rule.getAllowedTypes().contains(type);
            }
            return validRules;
        }

        AnnotationProperty build() {
            // The class must match exactly: an INTEGER property with default 5 (a boxed Integer)
            // passes, while 5L (a Long) fails; this is checked only with assertions enabled.
            assert(defaultValue == null || defaultValue.getClass().equals(type.clazz));
            assert(assertRules()) : "Invalid rule type";
            return new AnnotationProperty(this);
        }
    }
}
