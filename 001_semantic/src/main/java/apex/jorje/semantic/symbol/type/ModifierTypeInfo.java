/*
 * Models a single modifier as a type that carries an access-flag opcode, a bytecode-visibility
 * flag and a lazily built rule group. Builder.build fixes every other type attribute: parents,
 * fields, methods, namespace and modifiers are all empty, and the bytecode name is reused as the
 * Apex name. Callers therefore only set the name, opcode, visibility and rule group.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collections;
import java.util.Map;

public class ModifierTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final boolean isByteCodeVisible;
    private final int opcode;
    /**
     * Holds a memoized supplier, so the rule group is built on the first getRuleGroup call and
     * reused after that. setRuleGroup must be called before build, because getRuleGroup calls get
     * on this field.
     */
    private final Supplier<AnnotationRuleGroup> ruleGroup;

    private ModifierTypeInfo(Builder builder) {
        super(builder);
        opcode = builder.opcode;
        isByteCodeVisible = builder.isByteCodeVisible;
        ruleGroup = builder.ruleGroup;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getOpcode() {
        return opcode;
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        // Modifiers carry no annotation properties, so this is always an empty map.
        return Collections.emptyMap();
    }

    @Override
    public AnnotationRuleGroup getRuleGroup() {
        return ruleGroup.get();
    }

    @Override
    public boolean isByteCodeVisible() {
        return isByteCodeVisible;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * Throws rather than returning the empty group that build stores, so callers must not ask a
     * modifier for its own modifiers.
     */
    @Override
    public ModifierGroup getModifiers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return getByteCodeName();
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, ModifierTypeInfo> {
        private int opcode;
        private boolean isByteCodeVisible;
        private Supplier<AnnotationRuleGroup> ruleGroup;

        /**
         * Defaults are not kept in bytecode and an opcode of 0. The 0 stays for modifiers that map
         * to no JVM access flag.
         */
        private Builder() {
            isByteCodeVisible = false;
            opcode = 0;
        }

        @Override
        public ModifierTypeInfo build() {
            // The Apex name is copied from the bytecode name, so setByteCodeName must run before
            // build. The fixed attributes set here override any values the caller gave.
            setApexName(getByteCodeName());
            setBasicType(BasicType.MODIFIER);
            setUnitType(UnitType.ANNOTATION);
            setParents(ParentTable.EMPTY);
            setFields(FieldTable.EMPTY);
            setMethods(MethodTable.EMPTY);
            setNamespace(Namespaces.EMPTY);
            setModifiers(ModifierGroup.builder().build());
            return new ModifierTypeInfo(this);
        }

        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        public Builder setByteCodeVisible(boolean byteCodeVisible) {
            isByteCodeVisible = byteCodeVisible;
            return this;
        }

        public Builder setRuleGroup(Supplier<AnnotationRuleGroup> ruleGroup) {
            // Wrapping the supplier in memoize means its get runs at most once across all
            // getRuleGroup calls.
            this.ruleGroup = Suppliers.memoize(ruleGroup);
            return this;
        }

        /**
         * A ready-made group is wrapped in a constant supplier and then goes through the same
         * memoized path.
         */
        public Builder setRuleGroup(AnnotationRuleGroup ruleGroup) {
            return setRuleGroup(Suppliers.ofInstance(ruleGroup));
        }
    }
}
