/*
 * Specializes the shared constructor-call node for this(...). It passes the keyword and
 * ConstructorCall.THIS to the base and targets the defining type itself, so the call goes to one
 * of the type's own constructors. Traversal reaches only the argument expressions.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * this(...): calls another constructor of the same type.
 */
public class ThisMethodCallExpression extends ConstructorCallExpression {

    public ThisMethodCallExpression(AstNode definingNode, Expr.ThisMethodCallExpr x) {
        super(definingNode, x.loc, x.inputParameters, "this", ConstructorCall.THIS);
    }

    @Override
    TypeInfo getTargetType() {
        return getDefiningType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Arguments are traversed in source order, and only when the visitor accepts this node.
        if (visitor.visit(this, scope)) {
            for (Expression parameter : inputParameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }
}
