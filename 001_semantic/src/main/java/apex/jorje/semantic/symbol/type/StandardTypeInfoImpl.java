package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The usual standard type: user classes, interfaces, enums, triggers and anonymous blocks, and
 * named runtime types.
 */
public class StandardTypeInfoImpl extends AbstractTypeInfo implements StandardTypeInfo {
    /**
     * Private, so instances come only from Builder.build().
     */
    private StandardTypeInfoImpl(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        // Calls the overload for StandardTypeInfoImpl, so user types and named runtime types reach
        // the same visitor method.
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardTypeInfoImpl> {
        private Builder() {
        }

        @Override
        public StandardTypeInfoImpl build() {
            return new StandardTypeInfoImpl(this);
        }
    }
}
