/*
 * Wraps one parsed expression statement as a semantic node. The constructor builds the inner
 * expression node and flags it as top level. Traversal visits this node and then the expression.
 * Validation lets the expression validate itself first and then checks that this kind of
 * expression may stand alone. Emission records statement execution for coverage and then emits the
 * expression.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ExpressionStatement extends Statement {
    private final Stmnt.ExpressionStmnt stmnt;
    private final Expression expression;

    public ExpressionStatement(AstNode definingNode, Stmnt.ExpressionStmnt stmnt) {
        super(definingNode);
        this.stmnt = stmnt;
        this.expression = AstNodeFactory.create(this, stmnt.expr);
        this.expression.setTopLevel();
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
        // Pass through to expression
        this.expression.validate(symbols, scope);
        // The expression's constructor call is copied up before the validity check, so it is
        // recorded even when the expression turns out invalid.
        setConstructorCall(expression.getConstructorCall());
        // An invalid child marks this node invalid without a message of its own, so the error is
        // reported once, by the expression.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // This check runs only once the expression itself is valid, and it reads the raw parsed
        // expression rather than the built node.
        if (!TopLevel.canBeTopLevel(stmnt.expr)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.statement"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(expression.getLoc(), true, false);
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
