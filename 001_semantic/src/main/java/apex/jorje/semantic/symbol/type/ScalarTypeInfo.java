package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A built-in value type: Object, the numbers, Boolean, String, Id, the date and time types, Blob,
 * Currency, void and SObject.
 */
public class ScalarTypeInfo extends AbstractTypeInfo {
    /**
     * Private, so instances come only from Builder.build().
     */
    private ScalarTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This picks the visitor's overload for scalar types. Each subclass must override accept
     * itself to reach its own overload.
     */
    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, ScalarTypeInfo> {
        private Builder() {
        }

        @Override
        public ScalarTypeInfo build() {
            return new ScalarTypeInfo(this);
        }
    }
}
