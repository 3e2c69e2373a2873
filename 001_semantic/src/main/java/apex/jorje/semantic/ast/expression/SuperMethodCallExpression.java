/*
 * Specializes the shared constructor-call node for super(...). It passes the keyword and
 * ConstructorCall.SUPER to the base and takes its target type from the defining type's super type.
 * Traversal reaches only the argument expressions.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * super(...): calls a constructor of the super type.
 */
public class SuperMethodCallExpression extends ConstructorCallExpression {

    public SuperMethodCallExpression(AstNode definingNode, Expr.SuperMethodCallExpr x) {
        super(definingNode, x.loc, x.inputParameters, "super", ConstructorCall.SUPER);
    }

    @Override
    TypeInfo getTargetType() {
        return getDefiningType().parents().superType();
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
