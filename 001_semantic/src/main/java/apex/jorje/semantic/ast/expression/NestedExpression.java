/*
 * Stands for an expression in parentheses and adds no behavior of its own. Traversal goes straight
 * to the inner expression without visiting this node. Validation copies either the inner
 * expression's type or its invalid mark. Emission emits the inner expression and then applies
 * popIfTopLevel to this node.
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
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A parenthesised expression. It is transparent: visitors see the inner expression in its place,
 * and it has the inner expression's type and code.
 */
public class NestedExpression extends Expression {

    private final Loc loc;
    private final Expression expression;

    public NestedExpression(AstNode definingNode, Expr.NestedExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        // The inner node is built with this node as its defining node, so the inner node's parent
        // is the parenthesis and not the enclosing expression.
        this.expression = AstNodeFactory.create(this, expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        expression.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // If the inner expression failed, this node is marked invalid as well, and validation
        // stops before any type is set.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // The top-level check is made against this node rather than the inner one, because this
        // node is what the enclosing code holds.
        ExpressionUtil.popIfTopLevel(this, emitter, loc);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    Expression getExpression() {
        return expression;
    }
}
