/*
 * Holds the immutable description of a field (name, source location, defining and declared types,
 * modifiers, constant value, emit type and byte code name) and builds it through a generic
 * self-typed Builder. The builder collects the inputs. buildWorker then resolves the declared type
 * from a TypeRef if needed and derives the emit type and byte code name into the builder's own
 * fields. Only after that does it call the subclass's creator, whose constructor copies every
 * value from the builder. Subclasses supply creator; this class supplies the getters and
 * member-visitor dispatch.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.MoreObjects;

/**
 * Needed for the (B) this casts in Builder, which rely on each concrete builder passing its own
 * type as B.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractFieldInfo implements FieldInfo {
    // Prefix for the byte code name of static fields.
    static final String STATIC_NAME_STRING = "_static_";

    private final String name;
    private final String byteCodeName;
    private final Loc loc;
    private final TypeInfo definingType;
    private final TypeInfo type;
    private final ModifierGroup modifiers;
    private final Object value;
    private final TypeInfo emitType;

    /**
     * Reads values that buildWorker has already filled in, so it must run only through creator
     * after buildWorker. The location comes from the Identifier, which setName(String) gives a
     * synthetic Loc.
     */
    AbstractFieldInfo(Builder<? extends Builder, ? extends AbstractFieldInfo> builder) {
        this.type = builder.type;
        this.name = builder.name.value;
        this.byteCodeName = builder.byteCodeName;
        this.loc = builder.name.loc;
        this.modifiers = builder.modifiers;
        this.value = builder.value;
        this.definingType = builder.definingType;
        this.emitType = builder.emitType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("byteCodeName", byteCodeName)
                .add("loc", loc)
                .add("definingType", definingType)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("value", value)
                .toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public final <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public TypeInfo getEmitType() {
        return emitType;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * B is the concrete builder type, so the shared setters return that type and calls can chain
     * with subclass setters; Field is what creator and build return.
     */
    public abstract static class Builder<B extends Builder, Field extends AbstractFieldInfo> {

        private Identifier name;
        private String byteCodeName;
        private ModifierGroup modifiers;
        private TypeInfo type;
        private TypeRef typeRef;
        private Object value;
        private TypeInfo definingType;
        private TypeInfo emitType;

        /**
         * Requires a name to have been set, since the location is taken from the Identifier.
         */
        public Loc getLoc() {
            return name.loc;
        }

        public TypeRef getTypeRef() {
            return typeRef;
        }


        public B setName(String name) {
            return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
        }

        public B setName(Identifier name) {
            this.name = name;
            return (B) this;
        }

        /**
         * type and typeRef are mutually exclusive: setting one after the other trips an assertion
         * when assertions are enabled.
         */
        public B setType(TypeInfo type) {
            assert typeRef == null;
            this.type = type;
            return (B) this;
        }

        public B setTypeRef(TypeRef typeRef) {
            assert type == null;
            this.typeRef = typeRef;
            return (B) this;
        }

        public ModifierGroup getModifiers() {
            return modifiers;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        /**
         * Stores whatever ConstantValue.get derives from the optional initializer expression;
         * getValue later returns it as is.
         */
        public B setValue(Optional<Expr> assignment) {
            value = ConstantValue.get(assignment);
            return (B) this;
        }

        public B setDefiningType(TypeInfo classType) {
            definingType = classType;
            return (B) this;
        }

        /**
         * Usable only when setType was called, because without a SymbolResolver a typeRef cannot
         * be resolved.
         */
        public Field build() {
            return buildWorker(null);
        }

        public Field build(SymbolResolver symbols) {
            return buildWorker(symbols);
        }

        /**
         * Each concrete builder returns a new field made from this builder. It is called last,
         * after the derived values are filled in.
         */
        protected abstract Field creator();

        @SuppressWarnings("fallthrough")
        private Field buildWorker(SymbolResolver symbols) {
            assert (type != null || typeRef != null) : "type not set";
            assert name != null : "name not set";
            assert modifiers != null : "modifiers not set";
            assert (definingType != null) : "defining type not set";
            // A TypeRef is resolved relative to the defining type, which is one reason
            // definingType must be set before building.
            if (type == null) {
                assert symbols != null;
                type = symbols.lookupTypeInfo(definingType, typeRef);
            }
            // The emit type is derived only once the type is known, and it is kept in the builder
            // for the constructor to copy.
            emitType = TypeInfoUtil.getEmitType(type);

            // Computed only when unset. A static field named count becomes _static_count on a
            // class but stays count on a trigger or enum; a non-static field keeps its plain name
            // for every unit type.
            if (byteCodeName == null) {
                switch (definingType.getUnitType()) {
                    case TRIGGER:
                        // fall through
                    case ENUM:
                        // Triggers and enums use the field name as is.
                        byteCodeName = name.value;
                        break;

                    default:
                        // Static fields get a prefix on their byte code name.
                        byteCodeName = (modifiers.has(ModifierTypeInfos.STATIC) ? STATIC_NAME_STRING : "") + name.value;
                        break;
                }
            }

            return creator();
        }
    }
}
