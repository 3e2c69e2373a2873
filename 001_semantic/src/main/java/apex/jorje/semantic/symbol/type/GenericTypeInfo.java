package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

/**
 * A type with type arguments. A generic definition (List, Map, a user generic interface) has
 * placeholder arguments (ArgumentTypeInfo) and no unreified type. A reified type (List&lt;String&gt;)
 * points at its definition and takes its kind and parents from it; its fields and methods are the
 * definition's with the arguments substituted. Its Apex name shows the arguments, while its byte
 * code name and type signature are the definition's: the class it compiles to. Type equivalence,
 * which compares byte code names, therefore ignores type arguments; Signature and Distance compare
 * them.
 */
public class GenericTypeInfo extends AbstractTypeInfo {
    private final List<TypeInfo> typeArguments;
    /**
     * Null for a definition. Otherwise always a root definition, never another reified type (see
     * setUnreifiedType).
     */
    private final TypeInfo unreifiedType;

    private GenericTypeInfo(Builder builder) {
        super(builder);
        this.typeArguments = builder.typeArguments;
        this.unreifiedType = builder.unreifiedType;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    /**
     * The generic definition this type reifies, or null when this is a definition.
     */
    public TypeInfo getUnreifiedType() {
        return unreifiedType;
    }

    /**
     * The generic definition: the unreified type, or this type when it is a definition.
     */
    public TypeInfo getRootUnreifiedType() {
        return unreifiedType == null ? this : unreifiedType;
    }

    /**
     * True when the visitor accepts every type argument.
     */
    public boolean acceptArguments(TypeInfoVisitor<Boolean> visitor) {
        for (TypeInfo argument : typeArguments) {
            // Stops at the first argument the visitor rejects. No arguments gives true.
            if (!argument.accept(visitor)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * The definition behind a type: the root of a generic type, the type itself otherwise.
     */
    static TypeInfo rootOf(TypeInfo type) {
        // Taking the root means a reification of a reified type still points at the definition.
        return type instanceof GenericTypeInfo ? ((GenericTypeInfo) type).getRootUnreifiedType() : type;
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, GenericTypeInfo> {
        /**
         * Defaults to no arguments, which gives the root's name with no <...>.
         */
        private List<TypeInfo> typeArguments = ImmutableList.of();
        private TypeInfo unreifiedType;

        private Builder() {
        }

        public Builder setTypeArguments(TypeInfo... typeArguments) {
            return setTypeArguments(Arrays.asList(typeArguments));
        }

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            // Copied, so later changes to the caller's list do not reach the type.
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return this;
        }

        /**
         * Makes this a reified type of the given type's generic definition.
         */
        public Builder setUnreifiedType(TypeInfo unreifiedType) {
            // Stored as the root, so passing List<String> makes a reification of List, not of
            // List<String>.
            this.unreifiedType = rootOf(unreifiedType);
            return this;
        }

        /**
         * A definition is built from what was set. A reified type is resolved only when its
         * definition and all its arguments are resolved and the argument count matches the
         * definition's; otherwise it is built as by buildUnresolved.
         */
        @Override
        public GenericTypeInfo build() {
            if (unreifiedType == null) {
                return new GenericTypeInfo(this);
            }

            // List<Integer> against List<T> is resolved: one argument on each side. A definition
            // with no type arguments makes every reification unresolved.
            boolean resolved = unreifiedType.isResolved()
                    && !unreifiedType.getTypeArguments().isEmpty()
                    && unreifiedType.getTypeArguments().size() == typeArguments.size();
            for (TypeInfo argument : typeArguments) {
                // Any unresolved argument makes the whole type unresolved.
                resolved = resolved && argument.isResolved();
            }
            return resolved ? buildReified() : buildUnresolved();
        }

        /**
         * A reified type that is not resolved: names and kind from the definition, no members.
         */
        public GenericTypeInfo buildUnresolved() {
            // setNames reads the definition's names, so there must be one.
            assert unreifiedType != null : "no unreified type defined";
            setNames();
            // Empty members, so a lookup on an unresolved type finds nothing.
            setFields(FieldTable.EMPTY);
            setMethods(MethodTable.EMPTY);
            setParents(ParentTable.EMPTY);
            setResolved(false);
            setResolvedDefaults();
            return new GenericTypeInfo(this);
        }

        private GenericTypeInfo buildReified() {
            // Final so the anonymous initializers below can read it.
            final TypeInfo root = unreifiedType;
            setNames();
            // Asks the definition on each call rather than copying now; parents are the same for
            // every reification.
            setParents(new Initializer<ParentTable, TypeInfo>() {
                @Override
                public ParentTable get(TypeInfo type) {
                    return root.parents();
                }
            });
            // Memoized, so substituting the arguments into the members happens once per type.
            setFields(Initializers.memoize(new ReifiedFieldsInitializer()));
            setMethods(Initializers.memoize(new ReifiedMethodsInitializer()));
            setCodeUnitDetails(new Initializer<CodeUnitDetails, TypeInfo>() {
                @Override
                public CodeUnitDetails get(TypeInfo type) {
                    return root.getCodeUnitDetails();
                }
            });
            setResolved(true);
            setResolvedDefaults();
            return new GenericTypeInfo(this);
        }

        private void setNames() {
            TypeInfo root = unreifiedType;
            // The definition Map with arguments Id and X gives "Map<Id, X>".
            setApexName(typeArguments.isEmpty()
                    ? root.getApexName()
                    : root.getApexName() + "<"
                            + Joiner.on(", ").join(FluentIterable.from(typeArguments).transform(TypeInfo.TO_APEX_NAME)) + ">");
            // Shared with the definition, so List<String> and List<Integer> compile to the same
            // class and are equivalent.
            setByteCodeName(root.getByteCodeName());
            setTypeSignature(root.getTypeSignature());
            setByteCodeMethodName(root.getByteCodeMethodName());
            setBasicType(root.getBasicType());
            setUnitType(root.getUnitType());
            setNamespace(root.getNamespace());
            // Modifiers and the enclosing type are also the definition's.
            setModifiers(root.getModifiers());
            setEnclosingType(root.getEnclosingType());
        }
    }
}
