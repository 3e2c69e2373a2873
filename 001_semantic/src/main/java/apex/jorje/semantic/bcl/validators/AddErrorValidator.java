/*
 * Validates a built-in method call by checking the last variable of its receiver reference. The
 * call is marked invalid unless that variable is a regular, column-backed SObject field not
 * reached through a SOQL expression. A visitor dispatches on the variable kind: field variables
 * get the scalar-field checks, list-peel variables are unwrapped and revisited, and every other
 * kind gets the not-an-SObject-field error.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class AddErrorValidator implements BuiltInMethodValidator {

    /**
     * One shared instance serves every call; the class holds no state, and each validate call
     * builds its own visitor.
     */
    private static final BuiltInMethodValidator INSTANCE = new AddErrorValidator();

    private AddErrorValidator() {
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
        // Find the last part of the reference expression for variables, then validate it.
        final Variable variable = Iterables.getLast(expression.getReferenceExpression().getVariables());
        // Iterables.getLast throws if the reference has no variables, so the receiver must have at
        // least one variable.
        variable.accept(
                new VariableVisitor.Default<Void>() {
                    @Override
                    public Void _default(Variable info, VariableVisitor.Context context) {
                        scope.getErrors().markInvalid(
                                expression,
                                I18nSupport.getLabel("method.invalid.add.error.not.sobject.field")
                        );

                        return null;
                    }

                    @Override
                    public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                        // Any one of three conditions marks the call invalid: the dotted receiver
                        // is a SOQL expression, the field category is not REGULAR, or the field is
                        // not column info.
                        if (ExpressionUtil.isSoqlExpression(
                                expression.getReferenceExpression().getDottedExpression().getExpression())
                                || SObjectFieldInfo.Category.REGULAR != info.getCategory() || !info.isColumnInfo()) {
                            scope.getErrors().markInvalid(
                                    expression,
                                    I18nSupport.getLabel("method.invalid.add.error.not.sobject.scalar.field")
                            );
                        }
                        return null;
                    }

                    @Override
                    public Void visit(SObjectListPeelInfo info, VariableVisitor.Context context) {
                        // Re-dispatches the wrapped variable to this same visitor, so a peel
                        // around a field gets the field checks and nested peels unwrap until a
                        // non-peel variable is reached.
                        info.getVariable().accept(this, context);
                        return null;
                    }
                },
                new VariableVisitor.Context()
        );
    }
}
