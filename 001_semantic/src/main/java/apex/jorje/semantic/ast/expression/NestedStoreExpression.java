/*
 * Stands for a parenthesised target of a store and is built through the factory's store path
 * rather than the plain expression path. Traversal, validation and emission all go to the inner
 * target. Validation copies the inner target's type or its invalid mark. Emission adds no pop, so
 * the stack is left exactly as the inner target leaves it.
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
 * A parenthesised store target, e.g. the left side of (x) = 1. It stores through the inner store
 * expression and shares its options.
 */
public class NestedStoreExpression extends Expression {

    private final Loc loc;
    private final Expression expression;

    public NestedStoreExpression(AstNode definingNode, Expr.NestedExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        // createStore is used instead of create, so the inner node is built as a store target.
        this.expression = AstNodeFactory.createStore(this, expr.expr);
        // This runs in the constructor right after the inner target exists, so the target carries
        // this node's options before any validation or emission.
        this.expression.setOptions(getOptions());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        expression.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // If the inner target failed, this node is marked invalid too and no type is set.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    Expression getExpression() {
        return expression;
    }
}
