/*
 * Represents one concrete SObject type and supplies the bytecode method descriptors used when
 * emitting code that reads and writes its values. Builder.build fixes everything common to
 * SObjects, namely parents, the shared SObject method table, class unit type, global final
 * modifiers, SOBJECT basic type and a bytecode name under com/salesforce/api/entity/, so callers
 * supply only names, namespace and metadata. Each instance owns a MethodsForEmit whose AsmMethod
 * descriptors are built on first request and then cached, and a separate memoized MethodsForEmit
 * bound to the generic SObject type serves code that has no concrete SObject type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collections;

public class SObjectTypeInfo extends AbstractTypeInfo {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * One parent table object is shared by every SObject type, with SOBJECT as the parent and an
     * empty set as the second argument.
     */
    private static final ParentTable SHARED_PARENT_TABLE = ParentTableFactory.create(TypeInfos.SOBJECT, Collections.<TypeInfo>emptySet());

    /**
     * Methods for emit shared by all SObjects, defined on the generic SObject type.
     */
    private static final Supplier<MethodsForEmit> GENERIC_METHODS_FOR_EMIT = Suppliers.memoize(new Supplier<MethodsForEmit>() {
        @Override
        public MethodsForEmit get() {
            return new MethodsForEmit(TypeInfos.SOBJECT);
        }
    });

    /**
     * The supplier is memoized, so the first call builds the generic MethodsForEmit and every
     * later call returns that same instance.
     */
    public static MethodsForEmit getGenericMethodsForEmit() {
        return GENERIC_METHODS_FOR_EMIT.get();
    }

    private final MethodsForEmit methodsForEmit;
    private final SObjectMetadata metadata;

    private SObjectTypeInfo(Builder builder) {
        super(builder);
        // MethodsForEmit only stores this reference, so passing this before metadata is assigned
        // is harmless here.
        this.methodsForEmit = new MethodsForEmit(this);
        this.metadata = builder.metadata;
    }

    public static class MethodsForEmit {
        private final TypeInfo type;
        private AsmMethod getRegularValue;
        private AsmMethod getValue;
        private AsmMethod getAggregate;
        private AsmMethod getAggregateForSelect;
        private AsmMethod setValue;

        private MethodsForEmit(TypeInfo type) {
            this.type = type;
        }

        public AsmMethod getRegularValueMethod() {
            AsmMethod method;
            // A null field means the descriptor is not built yet; the first call builds and caches
            // it, and later calls return the cached AsmMethod.
            if (getRegularValue == null) {
                getRegularValue = method = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getRegularValue")
                        .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                        .build();
            } else {
                method = getRegularValue;
            }
            return method;
        }

        public AsmMethod getValueMethod() {
            AsmMethod method;
            if (getValue == null) {
                getValue = method = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getValue")
                        .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                        .build();
            } else {
                method = getValue;
            }
            return method;
        }

        public AsmMethod getAggregateMethod() {
            AsmMethod method;
            if (getAggregate == null) {
                getAggregate = method = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getAggregate")
                        .setSignature(TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.STRING)
                        .build();
            } else {
                method = getAggregate;
            }
            return method;
        }

        public AsmMethod getAggregateForSelectMethod() {
            AsmMethod method;
            if (getAggregateForSelect == null) {
                getAggregateForSelect = method = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("getAggregateForSelect")
                        .setSignature(InternalTypeInfos.DATABASE_QUERY_LOCATOR, TypeInfos.STRING, TypeInfos.STRING)
                        .build();
            } else {
                method = getAggregateForSelect;
            }
            return method;
        }

        public AsmMethod setValueMethod() {
            AsmMethod method;
            if (setValue == null) {
                setValue = method = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeName(type)
                        .setFunction("setValue")
                        .setSignature(TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING)
                        .build();
            } else {
                method = setValue;
            }
            return method;
        }
    }

    public MethodsForEmit getMethodsForEmit() {
        return methodsForEmit;
    }

    public SObjectMetadata getMetadata() {
        return metadata;
    }

    /**
     * Strips a leading "namespace__" prefix from the Apex name, e.g. namespace "ns" and name
     * "ns__Foo__c" give "Foo__c".
     */
    public String getApexNameSansNamespace() {
        if (getNamespace() == null || Strings.isNullOrEmpty(getNamespace().toString())) {
            return getApexName();
        }

        String namespacePrefix = getNamespace().toString() + "__";
        // The match is case-sensitive: namespace "ns" with name "NS__Foo__c" is returned
        // unchanged.
        if (getApexName().startsWith(namespacePrefix)) {
            return getApexName().substring(namespacePrefix.length());
        }
        return getApexName();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        // Dispatches to the visitor's SObjectTypeInfo overload.
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
        private SObjectMetadata metadata;

        private Builder() {
        }

        public Builder setMetadata(SObjectMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Override
        public SObjectTypeInfo build() {
            // Checked only with assertions enabled: a non-empty namespace must prefix the Apex
            // name ignoring case, e.g. "ns" and "NS__Foo__c" pass; the namespace itself must be
            // non-null here.
            assert Strings.isNullOrEmpty(getNamespace().getNameLower()) || getApexName().toLowerCase().startsWith(getNamespace().getNameLower());
            // These settings overwrite any parents, methods, unit type or modifiers a caller set
            // earlier on the builder.
            setParents(SHARED_PARENT_TABLE);
            setMethods(SObjectMethods.get());
            setUnitType(UnitType.CLASS);
            setModifiers(ModifierGroups.GLOBAL_FINAL);
            // e.g. Apex name "Account" gives byte code name "com/salesforce/api/entity/Account".
            setByteCodeName("com/salesforce/api/entity/" + getApexName());

            setBasicType(BasicType.SOBJECT);

            return new SObjectTypeInfo(this);
        }
    }

}
