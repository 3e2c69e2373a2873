/*
 * Wraps the optional expression to the left of a dot, forwarding traversal, validation, emission
 * and location to it. When no expression is present the wrapped node is NOOP. In that case
 * validation gives this node the defining type, emitting produces nothing, and the location is
 * synthetic.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class DottedExpression extends Expression {

    private final Expression expression;

    public DottedExpression(AstNode definingNode, Optional<DottedExpr> dottedExpr) {
        super(definingNode);

        this.expression = dottedExpr.match(new Optional.MatchBlock<DottedExpr, Expression>() {

            @Override
            public Expression _case(Optional.Some<DottedExpr> x) {
                // The child is created with this node as its defining node, so it takes its
                // defining type from here.
                return AstNodeFactory.create(DottedExpression.this, x.value.expr);
            }

            @Override
            public Expression _case(Optional.None<DottedExpr> x) {
                return NOOP;
            }
        });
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

        // An invalid operand makes this node invalid too, and its type stays unresolved.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // NOOP has no type of its own, so the defining type is used in its place.
        setType(expression == NOOP ? getDefiningType() : expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return expression.getLoc();
    }

    public boolean isNoop() {
        return expression == NOOP;
    }

    public Expression getExpression() {
        return expression;
    }
}
