/*
 * Represents a named argument type that is java/lang/Object in bytecode. It is built resolved with
 * basic type OBJECT and default empty tables, and it dispatches to visitors through their visit
 * overload for this class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class ArgumentTypeInfo extends AbstractTypeInfo {
    /**
     * Evaluates to "java/lang/Object".
     */
    private static final String BYTE_CODE_NAME = Object.class.getCanonicalName().replace(".", "/");

    private ArgumentTypeInfo(final Builder builder) {
        super(builder);
    }

    public static ArgumentTypeInfo create(final String name) {
        return new Builder()
            .setApexName(name)
            .setByteCodeName(BYTE_CODE_NAME)
            .setBasicType(BasicType.OBJECT)
            .buildResolved();
    }

    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, ArgumentTypeInfo> {
        @Override
        public ArgumentTypeInfo build() {
            return new ArgumentTypeInfo(this);
        }
    }
}
