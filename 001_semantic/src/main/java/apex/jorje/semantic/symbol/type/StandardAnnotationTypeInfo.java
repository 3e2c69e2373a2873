/*
 * Represents a built-in annotation type that is both a type and a modifier-or-annotation, so it
 * accepts both visitor kinds, exposes its named properties and supplies the rule group that checks
 * where it may be used. The Builder keeps properties in a case-insensitive map keyed by property
 * name and wraps the rule group in a memoizing supplier, so the group is created once, on the
 * first getRuleGroup call. build fills in ANNOTATION as both basic and unit type and falls back to
 * the Apex name when no bytecode name was set.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StandardAnnotationTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {

    private final Map<String, AnnotationProperty> properties;
    private final Supplier<AnnotationRuleGroup> ruleGroup;

    private StandardAnnotationTypeInfo(Builder builder) {
        super(builder);
        this.properties = builder.properties;
        this.ruleGroup = builder.ruleGroup;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return properties;
    }

    @Override
    public AnnotationRuleGroup getRuleGroup() {
        // Requires setRuleGroup to have been called on the builder; otherwise ruleGroup is null
        // here.
        return ruleGroup.get();
    }

    @Override
    public boolean isByteCodeVisible() {
        // Every standard annotation reports itself as visible in bytecode.
        return true;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardAnnotationTypeInfo> {
        private Map<String, AnnotationProperty> properties;
        private Supplier<AnnotationRuleGroup> ruleGroup;

        private Builder() {
            // Defaults to an empty map so getProperties has a map to return even when
            // setProperties is never called.
            properties = Collections.emptyMap();
        }

        @Override
        public StandardAnnotationTypeInfo build() {
            // e.g. with no bytecode name set and Apex name "Deprecated", the bytecode name becomes
            // "Deprecated".
            setByteCodeName(MoreObjects.firstNonNull(getByteCodeName(), getApexName()));

            setBasicType(BasicType.ANNOTATION);
            setUnitType(UnitType.ANNOTATION);
            setResolvedDefaults();
            return new StandardAnnotationTypeInfo(this);
        }

        public Builder setProperties(AnnotationProperty... properties) {
            return setProperties(Arrays.asList(properties));
        }

        public Builder setProperties(List<AnnotationProperty> properties) {
            // Property lookups by name then ignore case.
            CaseInsensitiveMap.Builder<AnnotationProperty> builder = CaseInsensitiveMap.builder();
            for (AnnotationProperty property : properties) {
                builder.put(property.getName(), property);
            }
            this.properties = builder.build();
            return this;
        }

        public Builder setRuleGroup(Supplier<AnnotationRuleGroup> ruleGroup) {
            // Memoizing runs the given supplier at most once, and not until the rule group is
            // first requested.
            this.ruleGroup = Suppliers.memoize(ruleGroup);
            return this;
        }

        public Builder setRuleGroup(AnnotationRuleGroup ruleGroup) {
            // A fixed instance is wrapped as a supplier so both setters share the memoized path.
            return setRuleGroup(Suppliers.ofInstance(ruleGroup));
        }
    }
}
