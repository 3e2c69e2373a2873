/*
 * Describes a type the compiler refers to by name and works out, once at construction, a dotted
 * class type reference from its Apex name to look it up by. The builder holds type arguments,
 * empty by default, next to whatever the base builder sets. The constructor copies the arguments
 * and derives the lookup name. Visitors reach their InternalTypeInfo overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A type the compiler itself refers to (Exception, the iterator interfaces, Database and Schema
 * types...). Where the real type comes from the symbol provider, it is found through the lookup
 * name, the Apex name as a dotted type reference.
 */
public class InternalTypeInfo extends AbstractTypeInfo {
    private final List<TypeInfo> typeArguments;
    private final TypeRef lookupName;

    private InternalTypeInfo(Builder builder) {
        super(builder);
        this.typeArguments = builder.typeArguments;
        // The Apex name is read after super(builder) has stored it, so the lookup name follows
        // whatever name the builder was given.
        this.lookupName = createLookupName(getApexName());
    }

    public static Builder builder() {
        return new Builder();
    }

    private static TypeRef createLookupName(String apexName) {
        ImmutableList.Builder<Identifier> names = ImmutableList.builder();
        // Each dot-separated part becomes one identifier; an Apex name "System.Exception" gives
        // the parts System and Exception.
        for (String part : Splitter.on('.').split(apexName)) {
            names.add(Identifier._Identifier(Loc._SyntheticLoc(), part));
        }
        // No Java reference and no type arguments are attached, so the lookup name carries only
        // the name parts even when the type has type arguments.
        return new TypeRef.ClassTypeRef(Optional.<JavaRef>_None(), names.build(), Optional.<List<TypeRef>>_None());
    }

    public TypeRef getLookupName() {
        return lookupName;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, InternalTypeInfo> {
        /**
         * Empty by default, so a type built without setTypeArguments reports an empty list rather
         * than null.
         */
        private List<TypeInfo> typeArguments = ImmutableList.of();

        private Builder() {
        }

        public Builder setTypeArguments(TypeInfo... typeArguments) {
            // ImmutableList.copyOf copies the array, so later changes to the caller's array do not
            // reach the built type; a null element throws.
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return this;
        }

        @Override
        public InternalTypeInfo build() {
            return new InternalTypeInfo(this);
        }
    }
}
