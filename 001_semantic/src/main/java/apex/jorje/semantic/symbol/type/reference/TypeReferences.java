/*
 * Builds the two kinds of type reference: one wrapping a type that is already known, and one
 * holding a parsed type reference that a symbol resolver turns into a type later. Resolved
 * references ignore the resolver and report the shared generated placeholder as their source.
 * Resolvable ones must be resolved before get is called.
 */
package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Preconditions;

public class TypeReferences {

    // Placeholder reference for types that were created already resolved
    public static final TypeRef.ClassTypeRef GENERATED_TYPE_REF = new TypeRef.ClassTypeRef(null, null, null);

    private TypeReferences() {
    }

    public static TypeReference createResolved(TypeInfo type) {
        return new ResolvedTypeRef(type);
    }

    public static TypeReference createResolvable(TypeRef typeRef) {
        return new ResolvableTypeRef(typeRef);
    }

    private static class ResolvedTypeRef implements TypeReference {
        private final TypeInfo type;

        private ResolvedTypeRef(TypeInfo type) {
            this.type = type;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType) {
            return type;
        }

        @Override
        public String toString() {
            return type.toString();
        }

        @Override
        public TypeInfo get() {
            return type;
        }

        @Override
        public TypeRef getRef() {
            return GENERATED_TYPE_REF;
        }
    }

    /**
     * The type found by resolve is cached in the mutable field, so get only succeeds once resolve
     * has run; before that, checkNotNull throws.
     */
    private static class ResolvableTypeRef implements TypeReference {
        private final TypeRef typeRef;
        private TypeInfo type;

        public ResolvableTypeRef(TypeRef typeRef) {
            this.typeRef = typeRef;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType) {
            // With assertions enabled, resolving the same reference twice fails here, so each
            // reference is resolved once.
            assert type == null;
            return type = symbols.lookupTypeInfo(definingType, typeRef);
        }

        @Override
        public TypeInfo get() {
            Preconditions.checkNotNull(type);
            return type;
        }

        @Override
        public TypeRef getRef() {
            return typeRef;
        }

        @Override
        public String toString() {
            return type.toString();
        }
    }
}
