/*
 * Flags references to instance state made without an object: `this`, `super`, unqualified calls to
 * non-static methods, and unqualified reads of non-local, non-static variables, using message
 * labels that call these illegal in a constructor. The default visit returns true, so the walk
 * reaches every node. Each handler that reports an error returns false, so the flagged node's
 * children are skipped. Method calls and variable expressions both reduce to a leading variable
 * plus a leading identifier context, and the shared `visitVariable` then decides.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

public class IllegalInstanceReferenceVisitor extends AstVisitor<ValidationScope> {
    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(MethodCallExpression node, ValidationScope scope) {
        // The first entry of the reference's context list decides how the call is qualified; when
        // the list is empty, the reference's own context is used.
        IdentifierContext context = getFirstContext(node.getReferenceExpression());
        // A NONE context means nothing explicit qualifies the name, so it is read as an implicit
        // `this`.
        boolean isImplicitThis = context == IdentifierContext.NONE;
        // Unqualified call to an instance method, i.e., foo()
        if (node.getReferenceExpression().getVariables().isEmpty() && isImplicitThis && !node.getMethod().getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.method.reference.in.constructor",node.getMethod()));
            return false;
        }

        // Method is called on a variable, which itself may be an instance reference. i.e., str.foo()
        if (!node.getReferenceExpression().getVariables().isEmpty()) {
            // Only the first variable of a chain is checked, such as `str` in `str.foo()`,
            // together with the leading context found above.
            visitVariable(node, node.getReferenceExpression().getVariables().get(0), context, scope);
        }
        // True even after `visitVariable` reports an error, so the call's arguments are still
        // walked and checked.
        return true;
    }

    @Override
    public boolean visit(VariableExpression node, ValidationScope scope) {
        // `getFirstVariable` picks the head of a dotted chain; for `a.b` that is `a`, and for a
        // bare `x` with an empty chain it falls back to the node's own variable `x`.
        return visitVariable(node, getFirstVariable(node), getFirstContext(node.getReferenceExpression()), scope);
    }

    @Override
    public boolean visit(SuperVariableExpression node, ValidationScope scope) {
        // `super` is rejected outright; false skips its children.
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", "super"));
        return false;
    }

    @Override
    public boolean visit(ThisVariableExpression node, ValidationScope scope) {
        // Same as `super`: any explicit `this` is rejected.
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor", "this"));
        return false;
    }

    private Variable getFirstVariable(VariableExpression expression) {
        return Iterables.getFirst(expression.getReferenceExpression().getVariables(), expression.getVariable());
    }

    private IdentifierContext getFirstContext(ReferenceExpression expression) {
        return Iterables.getFirst(
                FluentIterable.from(expression.getContexts())
                        .transform(VariableVisitor.Context.TO_IDENTIFIER_CONTEXT),
                expression.getContext());
    }

    /**
     * Locals pass at once; any other variable fails only if it is both unqualified and non-static.
     * For example, a bare instance field `count` with context NONE is marked invalid, while a
     * static field `count` passes.
     */
    private boolean visitVariable(AstNode node, Variable variable, IdentifierContext context, ValidationScope scope) {
        // Double dispatch on the variable's kind: the default branch answers false for every kind,
        // and only `LocalInfo` answers true.
        boolean isLocal = variable.accept(new VariableVisitor.Default<Boolean>() {
            @Override
            public Boolean _default(Variable info, VariableVisitor.Context context) {
                return false;
            }

            @Override
            public Boolean visit(LocalInfo info, VariableVisitor.Context context) {
                return true;
            }
        }, VariableVisitor.Context.NONE);
        boolean isImplicitThis = context == IdentifierContext.NONE;

        if (!isLocal && isImplicitThis && !variable.getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.variable.reference.in.constructor",variable.getName()));
            return false;
        }
        return true;
    }
}
