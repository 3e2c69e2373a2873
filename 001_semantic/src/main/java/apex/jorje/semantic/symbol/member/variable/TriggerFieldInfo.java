package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field declared in a trigger. Trigger fields belong to the trigger instance and keep their
 * plain name in byte code.
 */
public final class TriggerFieldInfo extends AbstractFieldInfo {
    private TriggerFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Member.Type getMemberType() {
        // FIELD, while trigger properties, built on the same base, report PROPERTY.
        return Member.Type.FIELD;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Dispatches to the visitor overload for trigger fields, separate from other fields.
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerFieldInfo> {
        private Builder() {
        }

        @Override
        protected TriggerFieldInfo creator() {
            return new TriggerFieldInfo(this);
        }
    }
}
