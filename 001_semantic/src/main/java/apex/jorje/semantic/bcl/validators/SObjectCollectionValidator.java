/*
 * Marks a built-in call invalid when the map or list defining the called method does not hold
 * SObjects; any other defining type passes without error.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class SObjectCollectionValidator implements BuiltInMethodValidator {
    /**
     * Single shared instance; the validator holds no state.
     */
    private static final BuiltInMethodValidator INSTANCE = new SObjectCollectionValidator();

    private SObjectCollectionValidator() {
    }

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope, final MethodCallExpression expression) {
        expression.getMethod().getDefiningType().accept(
                new TypeInfoVisitor.Default<Void>() {
                    @Override
                    protected Void _default(TypeInfo type) {
                        // Non-generic defining types need no check here.
                        return null;
                    }

                    @Override
                    public Void visit(GenericTypeInfo type) {
                        // Maps are judged by their value type and lists by their element type, so
                        // a Map<Id, String> or a List<Integer> is marked invalid, while a generic
                        // type that is neither map nor list passes. The else-if keeps it to one
                        // error per call.
                        if (CollectionTypeInfoUtil.isMap(type) &&
                                CollectionTypeInfoUtil.getValueType(type).getBasicType() != BasicType.SOBJECT) {
                            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("method.invalid.sobject.map", type));
                        } else if (CollectionTypeInfoUtil.isList(type) &&
                                CollectionTypeInfoUtil.getElementType(type).getBasicType() != BasicType.SOBJECT) {
                            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("method.invalid.sobject.list", type));
                        }

                        return null;
                    }
                }
        );
    }
}
