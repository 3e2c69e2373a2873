package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.Opcodes;

import java.util.Arrays;

/**
 * One JVM method call as the Emitter writes it: invoke opcode, owner class (internal name), method
 * name and descriptor (signature.getValue()), and whether the owner is an interface.
 */
public class AsmMethod {
    /**
     * Never INVOKEVIRTUAL when definerInterface is true, because the constructor rewrites that
     * case.
     */
    public final int opcode;
    public final String definingType;
    public final String function;
    public final Signature signature;
    public final boolean definerInterface;

    private AsmMethod(Builder builder, Signature signature) {
        this.definingType = builder.definingType;
        this.function = builder.function;
        this.signature = signature;
        this.definerInterface = builder.definerInterface;
        // An instance call on an interface owner has to be an invokeinterface.
        this.opcode = builder.definerInterface && builder.opcode == Opcodes.INVOKEVIRTUAL
                ? Opcodes.INVOKEINTERFACE
                : builder.opcode;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Owner, function and descriptor run together, for messages only.
        return definingType + "." + function + signature.getValue();
    }

    public static class Builder {
        /**
         * Defaults to an instance call when no invoke method is chosen.
         */
        private int opcode = Opcodes.INVOKEVIRTUAL;
        private String definingType;
        private String function;
        private boolean definerInterface;
        private Signature signature;
        private TypeInfo returnType;
        private TypeInfo[] parameterTypes;

        private Builder() {
        }

        public Builder invokeVirtual() {
            return setOpcode(Opcodes.INVOKEVIRTUAL);
        }

        public Builder invokeSpecial() {
            return setOpcode(Opcodes.INVOKESPECIAL);
        }

        public Builder invokeStatic() {
            return setOpcode(Opcodes.INVOKESTATIC);
        }

        public Builder invoke(InvocationType type) {
            switch (type) {
                case STATIC:
                    return invokeStatic();
                case SPECIAL:
                    return invokeSpecial();
                default:
                    // Every InvocationType other than STATIC and SPECIAL becomes an instance call.
                    return invokeVirtual();
            }
        }

        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        /**
         * The owner is the class the type's byte code name names; a reified generic type is
         * erased to its generic definition, e.g. List&lt;String&gt; calls into the List class.
         */
        public Builder setDefiningTypeAsByteCodeName(TypeInfo type) {
            return setDefiningType(erase(type).getByteCodeName(), type);
        }

        /**
         * Like setDefiningTypeAsByteCodeName, but with the class that holds the type's methods
         * (for built-in scalars a separate runtime class, otherwise the type's own class).
         */
        public Builder setDefiningTypeAsByteCodeMethodName(TypeInfo type) {
            return setDefiningType(erase(type).getByteCodeMethodName(), type);
        }

        private Builder setDefiningType(String definingType, TypeInfo type) {
            this.definingType = definingType;
            // Read from the type as passed, not from the erased root.
            this.definerInterface = type.getUnitType() == UnitType.INTERFACE;
            return this;
        }

        public Builder setFunction(String function) {
            this.function = function;
            return this;
        }

        /**
         * The descriptor is built from the types' signatures when build() runs, e.g. (STRING,
         * INTEGER) gives (Ljava/lang/Integer;)Ljava/lang/String;.
         */
        public Builder setSignature(TypeInfo returnType, TypeInfo... parameterTypes) {
            // The two setSignature forms clear each other, so the last call wins.
            this.signature = null;
            this.returnType = returnType;
            this.parameterTypes = parameterTypes;
            return this;
        }

        public Builder setSignature(Signature signature) {
            this.signature = signature;
            this.returnType = null;
            this.parameterTypes = null;
            return this;
        }

        public AsmMethod build() {
            // These checks run only when assertions are enabled.
            assert definingType != null : "no defining type";
            assert function != null : "no function";
            // Either a ready Signature or a return type is enough; parameter types are optional.
            assert signature != null || returnType != null : "no signature";
            // A descriptor from types is built here, once function is known, so setFunction may
            // come after setSignature.
            return new AsmMethod(this, signature != null
                    ? signature
                    : SignatureFactory.create(function, returnType, Arrays.asList(parameterTypes)));
        }

        private static TypeInfo erase(TypeInfo type) {
            if (type instanceof GenericTypeInfo) {
                TypeInfo root = ((GenericTypeInfo) type).getRootUnreifiedType();
                // A generic type with no root keeps its own type as the owner.
                if (root != null) {
                    return root;
                }
            }
            return type;
        }
    }
}
