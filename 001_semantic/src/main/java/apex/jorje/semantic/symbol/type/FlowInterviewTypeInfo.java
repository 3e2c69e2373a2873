/*
 * Stands for the type of a runtime flow interview. Its builder fixes the basic type before
 * anything else is set.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The type of a flow interview made at runtime for a named flow (Flow.Interview.name).
 */
public class FlowInterviewTypeInfo extends AbstractTypeInfo {
    private FlowInterviewTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, FlowInterviewTypeInfo> {
        private Builder() {
            // Set first, so every instance carries FLOW_INTERVIEW even if no other setter is
            // called.
            setBasicType(BasicType.FLOW_INTERVIEW);
        }

        @Override
        public FlowInterviewTypeInfo build() {
            // Builds directly, with no resolution or member setup here.
            return new FlowInterviewTypeInfo(this);
        }
    }
}
