/*
 * Checks the element types named by a List or Map expression before the expression is accepted.
 * Each type must be resolved and visible from the referencing type. The list element type or map
 * value type may not be the generic SObject type in code units whose version is below V164.
 * validateList and validateMap both run validateCollection first and stop if it fails, then run
 * the SObject version check on one type. Errors go onto the node passed in, through the validation
 * scope.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Utility methods for validating Collection values.
 */
class CollectionExpressionUtils {

    public static boolean validateCollection(
            TypeInfo referencingType,
            List<TypeInfo> typesToCheck,
            ValidationScope validationScope,
            AstNode nodeToAddErrorsTo) {

        // check for unresolved types
        List<String> unresolvedErrors = UnresolvedErrorCalculator.getErrors(typesToCheck);
        // Unresolved-type errors are recorded here but do not end the method; only a visibility
        // error below makes it return false.
        validationScope.getErrors().markInvalid(nodeToAddErrorsTo, unresolvedErrors);

        // and visibility of types
        List<String> visibilityErrors = Visibility.calculateTypeVisibilityErrors(
                validationScope.getSymbols().getAccessEvaluator(),
                referencingType,
                typesToCheck,
                validationScope.isTestMethod()
        );
        if (!visibilityErrors.isEmpty()) {
            validationScope.getErrors().markInvalid(nodeToAddErrorsTo, visibilityErrors);
            return false;
        }

        return true;
    }

    public static boolean validateMap(TypeInfo referencingType,
                                      TypeInfo keyType,
                                      TypeInfo valueType,
                                      ValidationScope validationScope,
                                      AstNode nodeToAddErrorsTo) {
        // Key and value types are checked together, so an error on either marks the node. Only the
        // value type gets the SObject check below, so a generic SObject key passes.
        if(!validateCollection(referencingType, Lists.newArrayList(keyType, valueType), validationScope, nodeToAddErrorsTo)) {
            return false;
        }

        return validateTypeIsNotSObjectBeforeV164(
                valueType,
                referencingType,
                validationScope,
                nodeToAddErrorsTo,
                I18nSupport.getLabel("invalid.sobject.map"));
    }

    public static boolean validateList(TypeInfo referencingType,
                                      TypeInfo elementType,
                                      ValidationScope validationScope,
                                      AstNode nodeToAddErrorsTo) {
        if (!validateCollection(referencingType, Lists.newArrayList(elementType), validationScope, nodeToAddErrorsTo)) {
            return false;
        }

        return validateTypeIsNotSObjectBeforeV164(
                elementType,
                referencingType,
                validationScope,
                nodeToAddErrorsTo,
                I18nSupport.getLabel("invalid.sobject.list"));
    }

    /**
     * Fails only when both conditions hold: the type is equivalent to the generic SObject type,
     * and V164 is greater than the referencing code unit's version. A generic SObject element in a
     * code unit at V164 or later passes, as does any other element type at any version.
     */
    private static boolean validateTypeIsNotSObjectBeforeV164(TypeInfo type,
            TypeInfo referencingType,
            ValidationScope errorsScope,
            AstNode nodeToAddErrorsTo,
            String errorMessage) {
        if(TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT)
                && Version.V164.isGreaterThan(referencingType.getCodeUnitDetails().getVersion())) {
            errorsScope.getErrors().markInvalid(nodeToAddErrorsTo, errorMessage);
            return false;
        }

        return true;
    }

}
