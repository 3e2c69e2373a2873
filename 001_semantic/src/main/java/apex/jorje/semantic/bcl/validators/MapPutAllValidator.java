package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * Checks that the argument of putAll can fill the map, for example a List<Account> into Map<Id,
 * Account>.
 */
public class MapPutAllValidator implements BuiltInMethodValidator {

    private static final MapPutAllValidator INSTANCE = new MapPutAllValidator();

    private MapPutAllValidator() {
    }

    //Checks whether a map may be filled from the given list type
    public static boolean isInvalidMapInitializationFromList(
            final TypeInfo referencingType,
            final TypeInfo mapType,
            final TypeInfo initType
    ) {
        //Only sobject maps of some sort can be filled from a list.
        if (CollectionTypeInfoUtil.getValueType(mapType).getBasicType() == BasicType.SOBJECT) {
            //We allow auto-peeling of list types if the list is any sobject list and the map value type
            //is SObject, or if the list type exactly matches the map value type, and the map
            //key type is an ID.
            //1. A map with SObject values can be filled from any sobject list
            if (TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(mapType), TypeInfos.SOBJECT)
                    && SObjectTypeInfoUtil.isSObjectList(initType)) {
                // Keys are taken from record Ids, so the key type must accept an ID as seen from
                // the referencing type.
                if (Distance.get().canAssign(referencingType, CollectionTypeInfoUtil.getKeyType(mapType), TypeInfos.ID)) {
                    return false;
                }
            }
            //2. A map with concrete MyObject__c values can be filled from a List<MyObject__c>
            if (SObjectTypeInfoUtil.isConcreteSObjectList(initType)
                    && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(mapType), CollectionTypeInfoUtil.getElementType(initType))) {
                if (Distance.get().canAssign(referencingType, CollectionTypeInfoUtil.getKeyType(mapType), TypeInfos.ID)) {
                    return false;
                }
            }
        }

        //If none of the above conditions hold, the initialization is invalid.
        return true;
    }

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    @Override
    public void validate(
            final SymbolResolver symbols,
            final ValidationScope scope,
            final MethodCallExpression expression
    ) {
        final TypeInfo mapType = expression.getMethod().getDefiningType();
        // Assumes putAll carries exactly one argument; the first input parameter is the source
        // list.
        final TypeInfo initType = expression.getInputParameters().get(0).getType();

        if (isInvalidMapInitializationFromList(expression.getDefiningType(), mapType, initType)) {
            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("invalid.map.putAll", initType, mapType));
        }
    }
}
