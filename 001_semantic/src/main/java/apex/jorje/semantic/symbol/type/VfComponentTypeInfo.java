/*
 * Describes a Visualforce component as a type. The nested Builder derives the Apex name and the
 * byte-code name from the namespace and the component name. It installs a built-in global
 * constructor and two properties, "expressions" and "facets". The method and field tables are
 * passed as initializers that receive the finished type, because the VfComponentTypeInfo they
 * refer to does not exist until build() returns. Each property's type is built per component from
 * DynamicFieldTables, so its fields reflect that component.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.PropertyFactory;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.Set;

public class VfComponentTypeInfo extends AbstractTypeInfo {
    /**
     * These are the facet names this component accepts. hasFacet checks against them.
     */
    private final Set<String> facets;

    private VfComponentTypeInfo(Builder builder) {
        super(builder);
        // Component types are expected to sit directly under the pages component type; the check
        // runs only when assertions are enabled.
        assert TypeInfoEquivalence.isEquivalent(parents().superType(), InternalTypeInfos.APEX_PAGES_COMPONENT);
        this.facets = builder.facets;
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the type of the component's "expressions" property. It keeps the shared internal
     * expressions type's Apex name and byte-code name but takes its fields from a table derived
     * from this component.
     */
    private static TypeInfo createExpressionsType(final VfComponentTypeInfo type) {
        return StandardTypeInfoImpl.builder()
                .setApexName(InternalTypeInfos.APEX_PAGES_EXPRESSIONS.getApexName())
                .setByteCodeName(InternalTypeInfos.APEX_PAGES_EXPRESSIONS.getByteCodeName())
                .setNamespace(Namespaces.APEX_PAGES)
                .setFields(DynamicFieldTables.createExpressionsTable(type))
                .buildResolved();
    }

    /**
     * This is the facets counterpart of createExpressionsType, with its fields taken from a table
     * derived from this component's facets.
     */
    private static TypeInfo createFacetsType(final VfComponentTypeInfo type) {
        return StandardTypeInfoImpl.builder()
                .setApexName(InternalTypeInfos.APEX_PAGES_FACETS.getApexName())
                .setByteCodeName(InternalTypeInfos.APEX_PAGES_FACETS.getByteCodeName())
                .setNamespace(Namespaces.APEX_PAGES)
                .setFields(DynamicFieldTables.createFacetsTable(type))
                .buildResolved();
    }

    /**
     * This is an exact membership test on the facet set given to the builder; with no facets set
     * it is always false.
     */
    public boolean hasFacet(String name) {
        return this.facets.contains(name);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, VfComponentTypeInfo> {
        private String vfComponentName;
        /**
         * The default is an empty set, so a builder that never calls setFacets produces a
         * component with no facets.
         */
        private Set<String> facets = Collections.emptySet();

        private Builder() {
        }

        public Builder setFacets(Set<String> facets) {
            this.facets = facets;
            return this;
        }

        public Builder setVfComponentName(String vfComponentName) {
            this.vfComponentName = vfComponentName;
            return this;
        }

        @Override
        public VfComponentTypeInfo build() {
            // The component name feeds both generated names below. The namespace must also be set
            // on the builder before build, because getNamespace() is dereferenced here.
            assert vfComponentName != null : "vf component name must be defined";

            // The method table is derived from the type's supertype plus one built-in global
            // constructor named "<init>", so the component can be instantiated.
            final Initializer<MethodTable, TypeInfo> methods = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
                @Override
                public MethodTable get(TypeInfo type) {
                    return MethodTableFactory.create(
                            type.parents().superType(),
                            StandardMethodInfo.builder()
                                    .setDefiningType(type)
                                    .setName("<init>")
                                    .setConstructor()
                                    .setGenerated(Generated.BUILT_IN)
                                    .setModifiers(ModifierGroups.GLOBAL)
                                    .build()
                    );
                }
            });

            // For example, a component "myComp" in namespace "ns" gets an Apex name made of the VF
            // component namespace, "ns" and "myComp", joined with ".".
            setApexName(
                    TypeNameUtil.createName(
                            ".",
                            Namespaces.VF_COMPONENT.toString(),
                            getNamespace().toString(),
                            vfComponentName
                    )
            );
            // The byte-code name lower-cases both the namespace and the component name; see
            // DynamicTypeNameFactory.
            setByteCodeName(
                    DynamicTypeNameFactory.createVfComponent(
                            getNamespace(),
                            vfComponentName
                    )
            );
            setBasicType(BasicType.VF_COMPONENT);
            setUnitType(UnitType.CLASS);
            setModifiers(ModifierGroups.GLOBAL);
            setMethods(methods);

            // This field table is built from the finished type, which is why it can cast to
            // VfComponentTypeInfo. It holds two properties defined on the pages component type.
            setFields(Initializers.memoize(new Initializer<FieldTable, TypeInfo>() {
                @Override
                public FieldTable get(TypeInfo type) {
                    assert type instanceof VfComponentTypeInfo;

                    FieldTable table = new FieldTableImpl();
                    final VfComponentTypeInfo vfComponentType = (VfComponentTypeInfo) type;
                    // The modifier groups are passed as GLOBAL, GLOBAL and PRIVATE, and "facets"
                    // below uses the same three.
                    table.add(PropertyFactory.create(InternalTypeInfos.APEX_PAGES_COMPONENT,
                            VfComponentTypeInfo.createExpressionsType(vfComponentType),
                            "expressions", ModifierGroups.GLOBAL,
                            ModifierGroups.GLOBAL, ModifierGroups.PRIVATE));
                    table.add(PropertyFactory.create(InternalTypeInfos.APEX_PAGES_COMPONENT,
                            VfComponentTypeInfo.createFacetsType(vfComponentType),
                            "facets", ModifierGroups.GLOBAL,
                            ModifierGroups.GLOBAL, ModifierGroups.PRIVATE));
                    return table;
                }
            }));

            return new VfComponentTypeInfo(this);
        }
    }

}
