/*
 * Stands in for an expression used where a value must be stored but cannot be. It has no children
 * to visit and always fails validation with an invalid-assignment error. Emitting it is treated as
 * an unexpected code path.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

/**
 * Represents a place where we expected to store an expression. This expression knows that it cannot be
 * assigned and when validated marks itself as invalid.
 */
public class IllegalStoreExpression extends Expression {

    private final Expr expr;

    public IllegalStoreExpression(AstNode definingNode, Expr x) {
        super(definingNode);
        this.expr = x;
    }

    /**
     * Not even visit and visitEnd are called for this node, so visitors never see it.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {

    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
    }

    @Override
    public void emit(Emitter emitter) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public Loc getLoc() {
        // The location comes from the stored source syntax node, since there is no child
        // expression to ask.
        return Location.from(expr);
    }
}
