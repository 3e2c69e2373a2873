/*
 * Holds an immutable description of one type: its names, namespace, modifiers and basic and unit
 * kind. It also hands out the type's parent, field, method and code-unit tables on demand. A
 * subclass supplies a concrete Builder whose setters fill in the values, and its build() passes
 * that builder to this constructor, which copies them and falls back where a value is optional.
 * Each table accessor calls its Initializer with this finished object. Builder.buildResolved()
 * fills defaults for anything left unset before building, while a plain build() relies on the
 * setters having covered every required value.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTableImpl;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.ParentTableImpl;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractTypeInfo implements TypeInfo {
    /**
     * Shared by all instances; each constructor wraps itself with it, so getEquivalenceWrapper()
     * compares types through TypeInfoEquivalence.
     */
    private static final Equivalence<TypeInfo> TYPE_INFO_WRAPPER = new TypeInfoEquivalence();

    private final String apexName;
    private final String byteCodeMethodName;
    private final String byteCodeName;
    private final String typeSignature;
    private final TypeInfo enclosingType;
    private final Namespace namespace;
    private final ModifierGroup modifiers;
    private final BasicType basicType;
    private final UnitType unitType;
    private final boolean resolved;
    /**
     * The tables are kept as Initializers taking the owning type rather than as tables, so each
     * accessor below resolves them by passing this instance.
     */
    private final Initializer<ParentTable, TypeInfo> parents;
    private final Initializer<FieldTable, TypeInfo> fields;
    private final Initializer<MethodTable, TypeInfo> methods;
    private final Initializer<MethodTable, TypeInfo> virtualMethods;
    private final Initializer<CodeUnitDetails, TypeInfo> codeUnit;
    private final Equivalence.Wrapper<? extends TypeInfo> typeComparator;

    public AbstractTypeInfo(Builder<? extends Builder, ? extends AbstractTypeInfo> builder) {
        apexName = builder.apexName;
        byteCodeName = builder.byteCodeName;
        // With no explicit method name the bytecode name is reused, e.g. byteCodeName
        // "java/lang/Object" also becomes the method name.
        byteCodeMethodName = MoreObjects.firstNonNull(builder.byteCodeMethodName, byteCodeName);
        // Uses the builder's explicit signature if one was set, otherwise derives one from the
        // bytecode name through TypeNameUtil.
        typeSignature = builder.buildTypeSignature();
        resolved = builder.resolved;
        enclosingType = builder.enclosingType;
        namespace = builder.namespace;
        modifiers = builder.modifiers;
        parents = builder.parents;
        methods = builder.methods;
        // If no virtual-method initializer was supplied, virtualMethods() shares the methods
        // initializer and so answers the same as methods().
        virtualMethods = MoreObjects.firstNonNull(builder.virtualMethods, methods);
        fields = builder.fields;
        unitType = builder.unitType;
        basicType = builder.basicType;
        codeUnit = builder.codeUnit;

        // Built once, after every field has been assigned, and returned by every
        // getEquivalenceWrapper() call.
        typeComparator = TYPE_INFO_WRAPPER.wrap(this);

        // These checks run only when assertions are enabled; without them a builder missing a
        // value leaves null behind. modifiers, enclosingType, virtualMethods and codeUnit are not
        // checked, and enclosingType stays null for a type built through the two-argument
        // setFileBase.
        assert apexName != null : "no apex name defined";
        assert byteCodeName != null : "no byte code name defined";
        assert unitType != null : "no unit type defined";
        assert basicType != null : "no basic type defined";
        assert namespace != null : "no namespace defined";
        assert parents != null : "no parents defined";
        assert methods != null : "no methods defined";
        assert fields != null : "no fields defined";
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getByteCodeMethodName() {
        return byteCodeMethodName;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public MethodTable methods() {
        // Delegates to the initializer on each call; whether repeated calls return one table
        // depends on that initializer, e.g. setMethods(MethodTable) wraps a fixed instance with
        // Initializers.ofInstance.
        return methods.get(this);
    }

    @Override
    public MethodTable virtualMethods() {
        return virtualMethods.get(this);
    }

    @Override
    public FieldTable fields() {
        return fields.get(this);
    }

    @Override
    public ParentTable parents() {
        return parents.get(this);
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        // Empty at this level and immutable, so callers can't add to it.
        return Collections.emptyList();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public Equivalence.Wrapper<? extends TypeInfo> getEquivalenceWrapper() {
        return typeComparator;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        // The builder stores this initializer only after passing it through Initializers.memoize,
        // and it starts as CodeUnitDetailsProvider.NONE.
        return codeUnit.get(this);
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String toString() {
        // Shows only the Apex name, so two types with equal Apex names but different bytecode
        // names print alike.
        return getApexName();
    }

    /**
     * Self-typed fluent builder: B is the concrete builder subclass, so each setter returns (B)
     * this through an unchecked cast and a chain keeps the subclass type; T is what build()
     * produces.
     */
    public static abstract class Builder<B extends Builder, T extends AbstractTypeInfo> implements TypeNameProvider {
        private String apexName;
        private String byteCodeName;
        private String byteCodeMethodName;
        private BasicType basicType;
        private Initializer<FieldTable, TypeInfo> fields;
        private Initializer<MethodTable, TypeInfo> methods;
        private Initializer<MethodTable, TypeInfo> virtualMethods;
        private Initializer<ParentTable, TypeInfo> parents;
        private Initializer<CodeUnitDetails, TypeInfo> codeUnit;
        private Namespace namespace;
        private UnitType unitType;
        private ModifierGroup modifiers;
        /**
         * Types come out resolved unless setResolved(false) is called.
         */
        private boolean resolved = true;
        private TypeInfo enclosingType;
        private String typeSignature;

        protected Builder() {
            // Every builder starts with non-source code-unit details; setFileBase replaces them
            // with source-based ones.
            setCodeUnitDetails(CodeUnitDetailsProvider.NONE);
        }

        public abstract T build();

        /**
         * Fills in the fields, methods, parents, unit type, namespace, modifiers and basic type if
         * unset, then builds; the names get no defaults, so apexName and byteCodeName must still
         * be set.
         */
        public T buildResolved() {
            setResolvedDefaults();
            return build();
        }

        public String buildTypeSignature() {
            // Called from the AbstractTypeInfo constructor, so without setTypeSignature the
            // bytecode name must be set before build().
            return typeSignature != null ? typeSignature : TypeNameUtil.createTypeSignature(getByteCodeName());
        }

        public B setResolved(boolean resolved) {
            this.resolved = resolved;
            return (B) this;
        }

        public B setCodeUnitDetails(Initializer<CodeUnitDetails, TypeInfo> codeUnit) {
            // Every code-unit initializer, the default NONE included, is stored only after going
            // through Initializers.memoize.
            this.codeUnit = Initializers.memoize(codeUnit);
            return (B) this;
        }

        /**
         * Fill in fields and namespace.
         *
         * @param source  source file.
         * @param compilationUnit file ast to build this object.
         * @return the builder (eventually to build the type info).
         */
        public B setFileBase(final SourceFile source, final CompilationUnit compilationUnit) {
            return setFileBase(source, null, compilationUnit);
        }

        /**
         * Configures a builder for a type declared in source. The compilation unit's kind picks
         * the field table, its AST supplies the modifiers, the source file supplies the namespace,
         * and TypeNameFactory derives both names. New method, virtual-method and parent tables
         * replace any set earlier, so overrides must be made after this call.
         */
        public B setFileBase(final SourceFile source, final TypeInfo enclosingType, final CompilationUnit compilationUnit) {
            FieldTable fields;
            // A trigger gets a FieldTableImpl; every other unit type gets a
            // MultipleFieldTableImpl.
            switch (compilationUnit.match(UnitType.TO_UNIT_TYPE)) {
                case TRIGGER:
                    fields = new FieldTableImpl();
                    break;
                default:
                    fields = new MultipleFieldTableImpl();
            }

            setUnitType(compilationUnit.match(UnitType.TO_UNIT_TYPE));

            setFields(fields)
                    .setMethods(new MethodTableImpl())
                    .setVirtualMethods(new MethodTableImpl())
                    .setParents(new ParentTableImpl())
                    .setModifiers(compilationUnit.match(new ModifiersMatchBlock()))
                    .setNamespace(source.getNamespace())
                    .setEnclosingType(enclosingType)
                    .setCodeUnitDetails(new Initializer<CodeUnitDetails, TypeInfo>() {
                        // Captures source and compilationUnit and builds SourceCodeUnitDetails for
                        // whichever type it is later asked about.
                        @Override
                        public CodeUnitDetails get(final TypeInfo type) {
                            return new CodeUnitDetailsProvider.SourceCodeUnitDetails(type, source, compilationUnit);
                        }
                    });

            // left is the Apex name and right the bytecode name.
            final Pair<String, String> typeNames = TypeNameFactory.create(source, enclosingType, compilationUnit);
            // Source-declared types are set to APEX_OBJECT here, overriding any earlier
            // setBasicType.
            setApexName(typeNames.left)
                    .setByteCodeName(typeNames.right)
                    .setBasicType(BasicType.APEX_OBJECT);

            return (B) this;
        }

        public B setEnclosingType(final TypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return (B) this;
        }

        public B setModifiers(final ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        public B setNameViaClass(final Class<?> clazz) {
            // Dots become slashes even for nested classes, e.g. a.b.Outer.Inner gives byteCodeName
            // "a/b/Outer/Inner" and apexName "Inner". getCanonicalName() is null for anonymous and
            // local classes, so they throw NullPointerException here.
            byteCodeName = clazz.getCanonicalName().replace(".", "/");
            apexName = clazz.getSimpleName();
            return (B) this;
        }

        public B setByteCodeMethodName(final String byteCodeMethodName) {
            this.byteCodeMethodName = byteCodeMethodName;
            return (B) this;
        }

        public B setBasicType(BasicType basicType) {
            this.basicType = basicType;
            return (B) this;
        }

        /**
         * Convenience method.
         *
         * @param apexByteCodeName name of type.
         * @return This builder.
         */
        public B setApexByteCodeName(final String apexByteCodeName) {
            // Sets both names to the same string, e.g. "Foo" as the Apex and the bytecode name.
            return (B) setApexName(apexByteCodeName).setByteCodeName(apexByteCodeName);
        }

        public B setParents(final Initializer<ParentTable, TypeInfo> parents) {
            this.parents = parents;
            return (B) this;
        }

        public B setParents(final ParentTable parents) {
            return setParents(Initializers.ofInstance(parents));
        }

        public B setParents(final TypeInfo superType) {
            // A type with only a superclass gets an empty interface set.
            return setParents(superType, Collections.<TypeInfo>emptySet());
        }

        public B setParents(final TypeInfo superType, TypeInfo... interfaces) {
            // The interfaces go into a HashSet, so duplicates collapse and their order is lost.
            return setParents(superType, Sets.newHashSet(interfaces));
        }

        @Override
        public String getApexName() {
            return apexName;
        }

        public B setParents(final TypeInfo superType, Set<TypeInfo> interfaces) {
            return setParents(ParentTableFactory.create(
                    superType,
                    interfaces));
        }

        public B setFields(final Initializer<FieldTable, TypeInfo> fields) {
            this.fields = fields;
            return (B) this;
        }

        @Override
        public String getByteCodeName() {
            return byteCodeName;
        }

        public B setFields(final FieldTable fields) {
            return setFields(Initializers.ofInstance(fields));
        }

        public B setUnitType(final UnitType unitType) {
            this.unitType = unitType;
            return (B) this;
        }

        @Override
        public String getTypeSignature() {
            // Gives the same result as buildTypeSignature(): an explicit signature wins, otherwise
            // one is derived.
            return typeSignature == null ? buildTypeSignature() : typeSignature;
        }

        protected Namespace getNamespace() {
            return namespace;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return (B) this;
        }

        public B setMethods(final MethodTable methods) {
            return setMethods(Initializers.ofInstance(methods));
        }

        public B setMethods(final Initializer<MethodTable, TypeInfo> methods) {
            this.methods = methods;
            return (B) this;
        }

        public B setVirtualMethods(final MethodTable virtualMethods) {
            return setVirtualMethods(Initializers.ofInstance(virtualMethods));
        }

        public B setApexName(final String apexName) {
            this.apexName = apexName;
            return (B) this;
        }

        public B setVirtualMethods(final Initializer<MethodTable, TypeInfo> virtualMethods) {
            this.virtualMethods = virtualMethods;
            return (B) this;
        }

        protected B setResolvedDefaults() {
            // Only null values are replaced, so anything a setter provided is kept;
            // virtualMethods, code-unit details and the names are left as they are.
            fields = (Initializer) MoreObjects.firstNonNull(fields, FieldTable.EMPTY);
            methods = (Initializer) MoreObjects.firstNonNull(methods, MethodTable.EMPTY);
            parents = (Initializer) MoreObjects.firstNonNull(parents, ParentTable.EMPTY);
            unitType = MoreObjects.firstNonNull(unitType, UnitType.CLASS);
            namespace = MoreObjects.firstNonNull(namespace, Namespaces.EMPTY);
            // Unset modifiers fall back to the GLOBAL_FINAL group.
            modifiers = MoreObjects.firstNonNull(modifiers, ModifierGroups.GLOBAL_FINAL);
            basicType = MoreObjects.firstNonNull(basicType, BasicType.APEX_OBJECT);
            return (B) this;
        }

        public B setTypeSignature(String typeSignature) {
            this.typeSignature = typeSignature;
            return (B) this;
        }

        public B setByteCodeName(String byteCodeName) {
            this.byteCodeName = byteCodeName;
            return (B) this;
        }
    }
}
