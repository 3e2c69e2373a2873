/*
 * Static checks on SObject types and lists of them, built on CollectionTypeInfoUtil and
 * TypeInfoEquivalence. The DML check, the lookup-field query and the emit-method query each
 * dispatch on the concrete TypeInfo class through a TypeInfoVisitor: an SObjectTypeInfo has its
 * metadata consulted, while other types get a basic-type test or an exception. The DML check
 * combines the type's supported operations, whether the defining unit is a trusted trigger, and
 * the setup-entity limits from isDmlAllowedOnSetupEntity.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.Lists;

/**
 * Holds static utilities for SObject type.
 *
 */
public class SObjectTypeInfoUtil {

    // No instantiation
    private SObjectTypeInfoUtil() {}

    /**
     * True for a list whose element has the SOBJECT basic type, which covers the generic SObject
     * type as well as concrete ones.
     */
    public static boolean isSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type)
                && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    /**
     * Matches only a list of the generic SObject type itself, compared by equivalence.
     */
    public static boolean isGenericSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type)
                && TypeInfoEquivalence.isEquivalent(
                        CollectionTypeInfoUtil.getElementType(type), TypeInfos.SOBJECT);
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type)
                && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    /**
     * Concrete means an SOBJECT basic type that is not equivalent to the generic SObject type.
     */
    public static boolean isConcreteSObject(TypeInfo type) {
        return type.getBasicType() == BasicType.SOBJECT
                && !TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT);
    }

    public static boolean isDmlOperationAllowedStatically(
            final TypeInfo definingType, final DmlOperation dmlOp, TypeInfo type) {

        // False only when the defining type is a trigger whose code unit is trusted; in that case
        // the supported-operation test below is waived.
        final boolean isNotTrustedOrInternalTrigger =
                definingType.getUnitType() != UnitType.TRIGGER
                        || !definingType.getCodeUnitDetails().isTrusted();

        return type.accept(
                new TypeInfoVisitor.Default<Boolean>() {
                    // Types without their own visit method pass when their basic type is SOBJECT,
                    // so the generic SObject type is allowed without metadata checks.
                    @Override
                    protected Boolean _default(TypeInfo type) {
                        return type.getBasicType() == BasicType.SOBJECT;
                    }

                    @Override
                    public Boolean visit(SObjectTypeInfo type) {
                        boolean isDmlOperationSupported =
                                type.getMetadata().getSupportedDml().contains(dmlOp);

                        // Upsert needs both insert and update to be supported on the type
                        if (dmlOp == DmlOperation.UPSERT) {
                            // For upsert the plain membership test is replaced, so the type needs
                            // both INSERT and UPDATE listed, whether or not UPSERT itself is
                            // listed.
                            isDmlOperationSupported =
                                    type.getMetadata()
                                            .getSupportedDml()
                                            .containsAll(
                                                    Lists.newArrayList(
                                                            DmlOperation.INSERT, DmlOperation.UPDATE));
                        }

                        // Some operations are not allowed on customizable setup entities
                        boolean isDmlAllowedOnSetupEntity =
                                SObjectTypeInfoUtil.isDmlAllowedOnSetupEntity(type, dmlOp);

                        // A trusted trigger can bypass the supported-operation test but not the
                        // setup-entity rule: an unsupported INSERT is true for it, while DELETE on
                        // a customizable setup entity is still false.
                        return (isDmlOperationSupported | !isNotTrustedOrInternalTrigger)
                                & isDmlAllowedOnSetupEntity;
                    }

                    @Override
                    public Boolean visit(GenericTypeInfo type) {
                        // Recurses into the element type with this same visitor, so nested
                        // collections are checked down to their innermost element; a generic type
                        // that is not a collection fails.
                        return CollectionTypeInfoUtil.isCollection(type)
                                && CollectionTypeInfoUtil.getElementType(type).accept(this);
                    }
                });
    }

    /**
     * INSERT and UPDATE are allowed, the five operations listed next are refused on customizable
     * setup entities, and any other operation is allowed.
     */
    public static boolean isDmlAllowedOnSetupEntity(SObjectTypeInfo type, DmlOperation dmlOp) {
        switch (dmlOp) {
            case INSERT:
            case UPDATE:
                return true;
            case MERGE:
            case UNDELETE:
            case DELETE:
            case LEAD_CONVERT:
            case UPSERT:
                return !type.getMetadata().isCustomizableSetupEntity();
            default:
                return true;
        }
    }

    /**
     * Types other than SObjectTypeInfo get a basic-type test whatever the field name is; an
     * SObjectTypeInfo applies its metadata's lookup-field predicate to fieldName.
     */
    public static boolean isLookupField(TypeInfo type, final String fieldName) {
        return type
                .accept(
                        new TypeInfoVisitor.Default<Boolean>() {
                            @Override
                            protected Boolean _default(TypeInfo type) {
                                return type.getBasicType() == BasicType.SOBJECT;
                            }

                            @Override
                            public Boolean visit(SObjectTypeInfo type) {
                                return type.getMetadata().getIsLookupField().apply(fieldName);
                            }
                        })
                .booleanValue();
    }

    /**
     * Accepts only SObject types: an SObjectTypeInfo supplies its own methods, a ScalarTypeInfo
     * with the SOBJECT basic type gets the shared generic methods, and anything else throws
     * UnexpectedCodePathException.
     */
    public static SObjectTypeInfo.MethodsForEmit getMethodsForEmit(TypeInfo type) {
        return type.accept(
                new TypeInfoVisitor.Default<SObjectTypeInfo.MethodsForEmit>() {
                    @Override
                    protected SObjectTypeInfo.MethodsForEmit _default(TypeInfo type) {
                        throw new UnexpectedCodePathException();
                    }

                    @Override
                    public SObjectTypeInfo.MethodsForEmit visit(ScalarTypeInfo type) {
                        if (type.getBasicType() == BasicType.SOBJECT) {
                            return SObjectTypeInfo.getGenericMethodsForEmit();
                        } else {
                            throw new UnexpectedCodePathException();
                        }
                    }

                    @Override
                    public SObjectTypeInfo.MethodsForEmit visit(SObjectTypeInfo type) {
                        return type.getMethodsForEmit();
                    }
                });
    }
}
