/*
 * Validates and emits an `instanceof` test. validate checks the operand first, then resolves the
 * target type and checks that it is visible. It rejects tests whose outcome is fixed at compile
 * time, either always true or always false, and tests whose operand type cannot take part in a
 * cast; a test that passes gets the Boolean type. emit pushes the operand and calls a runtime
 * helper, with a separate helper for testing a String against Id.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class InstanceOfExpression extends Expression {
    private final Expr.InstanceOf expr;
    private final Expression expression;
    private final Loc loc;

    /**
     * The resolved target type, separate from the result type held in Expression, which is set to
     * Boolean. emit reads this field, and it is set only once validate gets past the operand
     * check.
     */
    private TypeInfo type;

    public InstanceOfExpression(AstNode definingNode, Expr.InstanceOf expr) {
        super(definingNode);
        this.expr = expr;
        this.loc = expr.loc;
        this.expression = AstNodeFactory.create(this, expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Check that the type is valid
        this.type = symbols.lookupTypeInfo(getDefiningType(), expr.type);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Check to see if the instanceof will always be true
        boolean isAssignable =
                Distance.get().canAssign(getDefiningType(), expression.getType(), type) &&
                SObjectTypeInfoUtil.isSObjectList(expression.getType()) == SObjectTypeInfoUtil.isSObjectList(type);

        // Checks special case of String to Id casting
        if (isAssignable && (!TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING)
                || !type.equals(TypeInfos.ID)) &&
            // SObject lists whose element types are assignable are not reported here
            !(SObjectTypeInfoUtil.isSObjectList(expression.getType()) && SObjectTypeInfoUtil.isSObjectList(type) &&
              Distance.get().canAssign(
                  getDefiningType(),
                  CollectionTypeInfoUtil.getElementType(type),
                  CollectionTypeInfoUtil.getElementType(expression.getType())))) {
            scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel(
                            "invalid.instanceof.always.true",
                            expression.getType(),
                            type));
            return;
        }

        // Primitives, other funky types can't work as cast/instanceof
        if (!expression.getType().getBasicType().canBeCastOrInstanceOf()) {
            scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel(
                            "invalid.instanceof.invalid.type",
                            expression.getType()));
        } else if (
                (!isAssignable &&
                        !Distance.get().canAssign(getDefiningType(), type, expression.getType()) &&
                        (expression.getType().getUnitType() != UnitType.INTERFACE &&
                                type.getUnitType() != UnitType.INTERFACE))) {
            scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel(
                            "invalid.instanceof.always.false",
                            expression.getType(),
                            type));
            return;
        }

        setType(TypeInfos.BOOLEAN);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // Matches the String-to-Id case that validate lets through. It uses its own helper instead
        // of pushing the target's bytecode name for the generic instanceOf call, which finds that
        // name on the stack after the operand.
        if (TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING) && type.equals(TypeInfos.ID)) {
            emitter.emit(loc, SystemMethods.stringInstanceOfId());
        } else {
            emitter.push(loc, type.getByteCodeName());
            emitter.emit(loc, SystemMethods.instanceOf());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
