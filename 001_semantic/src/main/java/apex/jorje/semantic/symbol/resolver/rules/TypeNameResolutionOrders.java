/*
 * Defines two fixed resolution orders for type names of one to four parts. DEFAULT serves load and
 * store references, and METHOD serves method references. Each group lists its rules in a fixed
 * sequence, and each order must list its groups as 1, 2, 3, 4. Otherwise the
 * TypeNameResolutionOrder constructor fails when this class initialises.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.*;

public final class TypeNameResolutionOrders {
    /**
     * This order is public because VariableResolver uses its size to cap how many leading names
     * lookupStatic may treat as a type.
     */
    public static final TypeNameResolutionOrder DEFAULT = new TypeNameResolutionOrder(
            // 1-part names
            new TypeNameResolutionGroup(1,
                    NamedScalarOrVoid.INSTANCE,
                    InnerClassOfCurrentClass.INSTANCE,
                    InnerClassOfEnclosingClass.INSTANCE,
                    ArgumentType.INSTANCE,
                    InnerClassOfParentClass.INSTANCE,
                    TopLevelUdtInSameNamespace.INSTANCE,
                    SObject.INSTANCE,
                    Label.INSTANCE,
                    BuiltInNamespace.INSTANCE,
                    SystemNamespace.INSTANCE,
                    SchemaNamespace.INSTANCE,
                    ArrayException.INSTANCE
            ),

            // 2-part names
            new TypeNameResolutionGroup(2,
                    SchemaSObject.INSTANCE,
                    VfComponentTypeTwo.INSTANCE,
                    InnerClassInSameNamespace.INSTANCE,
                    NamespaceAndTopLevelUdt.INSTANCE,
                    SystemLabel.INSTANCE,
                    LabelNamespace.INSTANCE,
                    BuiltInType.INSTANCE,
                    TwoPartSystemExceptions.INSTANCE,
                    Pre148SystemArrayException.INSTANCE,
                    ApexPagesMappedTypes.INSTANCE
            ),

            // 3-part names
            new TypeNameResolutionGroup(3,
                    PreV148SystemSystemException.INSTANCE,
                    VfComponentTypeThree.INSTANCE,
                    FlowInterviewTypeThree.INSTANCE,
                    NamespaceOuterInner.INSTANCE,
                    GlobalModuleOuter.INSTANCE,
                    SystemLabelNamespace.INSTANCE
            ),

            // 4-part names
            new TypeNameResolutionGroup(4,
                    GlobalModuleOuterInner.INSTANCE,
                    FlowInterviewTypeFour.INSTANCE
            )
    );

    /**
     * This order has the same group sizes as DEFAULT but a different order. For one-part names it
     * moves the inner-class and same-namespace rules ahead of NamedScalarOrVoid and omits Label.
     * For two parts it adds InnerClassInSystemNamespace and TwoPartSystemNamespace but omits
     * SystemLabel and LabelNamespace. For three parts it adds ThreePartSystemNamespace and omits
     * SystemLabelNamespace.
     */
    private static final TypeNameResolutionOrder METHOD = new TypeNameResolutionOrder(
            new TypeNameResolutionGroup(1,
                    InnerClassOfCurrentClass.INSTANCE,
                    InnerClassOfEnclosingClass.INSTANCE,
                    InnerClassOfParentClass.INSTANCE,
                    TopLevelUdtInSameNamespace.INSTANCE,
                    NamedScalarOrVoid.INSTANCE,
                    SystemNamespace.INSTANCE,
                    SchemaNamespace.INSTANCE,
                    ArgumentType.INSTANCE,
                    SObject.INSTANCE,
                    BuiltInNamespace.INSTANCE,
                    ArrayException.INSTANCE
            ),


            new TypeNameResolutionGroup(2,
                    InnerClassInSameNamespace.INSTANCE,
                    InnerClassInSystemNamespace.INSTANCE,
                    TwoPartSystemNamespace.INSTANCE,
                    NamespaceAndTopLevelUdt.INSTANCE,
                    SchemaSObject.INSTANCE,
                    VfComponentTypeTwo.INSTANCE,
                    BuiltInType.INSTANCE,
                    TwoPartSystemExceptions.INSTANCE,
                    Pre148SystemArrayException.INSTANCE,
                    ApexPagesMappedTypes.INSTANCE
            ),

            new TypeNameResolutionGroup(3,
                    ThreePartSystemNamespace.INSTANCE,
                    NamespaceOuterInner.INSTANCE,
                    GlobalModuleOuter.INSTANCE,
                    PreV148SystemSystemException.INSTANCE,

                    VfComponentTypeThree.INSTANCE,
                    FlowInterviewTypeThree.INSTANCE
            ),
            new TypeNameResolutionGroup(4,
                    GlobalModuleOuterInner.INSTANCE,
                    FlowInterviewTypeFour.INSTANCE
            )
    );

    private TypeNameResolutionOrders() {
        // Utility class
    }

    /**
     * LOAD and STORE share DEFAULT. Any other reference type throws UnexpectedCodePathException.
     */
    public static TypeNameResolutionOrder get(ReferenceType reference) {
        switch (reference) {
            case LOAD:
            case STORE:
                return DEFAULT;
            case METHOD:
                return METHOD;
            default:
                throw new UnexpectedCodePathException();
        }
    }

}
