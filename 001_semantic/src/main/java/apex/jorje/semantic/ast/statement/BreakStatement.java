/*
 * Models a break statement. Validation rejects it when the scope is not inside a loop, and
 * emission records it as executed before asking the emitter's loop stack to emit the break.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class BreakStatement extends Statement {
    private final Stmnt.BreakStmnt stmnt;

    public BreakStatement(AstNode definingNode, Stmnt.BreakStmnt stmnt) {
        super(definingNode);
        this.stmnt = stmnt;
    }

    /**
     * The node has no children and pushes no scope, so the visitor's return value is ignored.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!scope.isLooping()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.break"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // This relies on validation having rejected breaks outside loops, and it is checked only
        // when assertions are enabled.
        assert !emitter.getLoopStack().isEmpty();
        emitter.emitStatementExecuted(stmnt.loc, true, false);
        emitter.getLoopStack().emitBreak(stmnt.loc);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
