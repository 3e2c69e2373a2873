/*
 * Describes a property declared in a trigger, built the same way as a standard property. The
 * Builder collects the descriptor and hidden field, and the private constructor copies them into
 * final fields. A separate class means visitors and member checks can treat trigger properties
 * apart from class properties, while still seeing a PROPERTY member.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

/**
 * A property declared in a trigger; as the trigger's fields, it belongs to the trigger instance.
 */
public final class TriggerPropertyInfo extends AbstractFieldInfo implements PropertyInfo {
    private final PropertyDescriptor property;
    private final Field underlyingField;

    private TriggerPropertyInfo(Builder builder) {
        super(builder);
        this.property = builder.property;
        this.underlyingField = builder.underlyingField;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public PropertyDescriptor getProperty() {
        return property;
    }

    /**
     * The hidden field that holds the value, or null for a property without one.
     */
    public Field getUnderlyingField() {
        return underlyingField;
    }

    @Override
    public Member.Type getMemberType() {
        // It is reported as a property, not a field, even though it extends the field base class.
        return Member.Type.PROPERTY;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // The static type of this selects the visitor overload for trigger properties.
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerPropertyInfo> {
        private PropertyDescriptor property;
        private Field underlyingField;

        private Builder() {
        }

        public Builder setProperty(PropertyDescriptor property) {
            this.property = property;
            return this;
        }

        public Builder setUnderlyingField(Field underlyingField) {
            this.underlyingField = underlyingField;
            return this;
        }

        @Override
        protected TriggerPropertyInfo creator() {
            return new TriggerPropertyInfo(this);
        }
    }
}
