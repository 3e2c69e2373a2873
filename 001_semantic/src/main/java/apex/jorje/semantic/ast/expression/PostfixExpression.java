/*
 * Compiles x++ and x-- using two nodes built from the same operand syntax: one reads the operand
 * and one writes it back. Validation checks the read node first, then the store node, then
 * requires a number. Emission reads the operand, keeps a copy only when the value is used, adds or
 * subtracts one through PrefixExpression.emitIncrement, and writes back through
 * AssignmentExpression. Because the copy is taken before the change, an enclosing expression sees
 * the old value.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * x++ and x--: the value is the number before the change.
 */
public class PostfixExpression extends Expression {

    private final Expr.PostfixExpr expr;
    /**
     * Read and write nodes over the same operand; only the read node is passed to visitors in
     * traverse.
     */
    private final Expression expression;
    private final Expression store;

    public PostfixExpression(AstNode definingNode, Expr.PostfixExpr expr) {
        super(definingNode);
        this.expr = expr;
        this.expression = AstNodeFactory.create(this, expr.expr);
        this.store = AstNodeFactory.createStore(this, expr.expr);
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
        // checked after the read so an unknown name is reported once
        store.validate(symbols, scope);
        if (scope.getErrors().isInvalid(store)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = expression.getType();
        // The check uses the read node's type. The result type is the canonical number type for
        // that basic type, which is the form emitIncrement expects.
        if (!type.getBasicType().isNumber()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unary.operand.type", type));
            return;
        }
        setType(ExpressionUtil.numberType(type.getBasicType()));
    }

    @Override
    public void emit(Emitter emitter) {
        int receiverSize = AssignmentExpression.emitRead(emitter, expression);
        // The copy is made only when the value is used. It is taken before the increment, so it
        // holds the old value, and dupBelow is given the receiver size that emitRead returned so
        // the write still sees its operands on top.
        if (!isTopLevel()) {
            emitter.emit(expr.loc, AssignmentExpression.dupBelow(receiverSize));
        }
        PrefixExpression.emitIncrement(expr.loc, emitter, getType(), expr.op instanceof PostfixOp.PostfixInc);
        AssignmentExpression.emitWrite(emitter, store);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    public Expr.PostfixExpr getExpr() {
        return expr;
    }
}
