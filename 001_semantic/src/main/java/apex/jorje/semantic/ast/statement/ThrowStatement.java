/*
 * Models a throw statement, which is flagged returnable when built. Validation requires the thrown
 * expression to have an exception type, as judged from the defining type. Emission records a
 * statement-executed marker, evaluates the expression and throws the reference it leaves on the
 * stack.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.ATHROW;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class ThrowStatement extends Statement {
    private final Stmnt.ThrowStmnt stmnt;
    private final Expression expression;

    public ThrowStatement(AstNode definingNode, Stmnt.ThrowStmnt stmnt) {
        super(definingNode);
        this.stmnt = stmnt;
        this.expression = AstNodeFactory.create(this, stmnt.expr);

        // throw statements cause the end of execution, therefore, they are returnable
        setReturnable(true);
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

        // An invalid expression marks this node without a label and skips the exception-type
        // check, whose message would need the expression's type.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The check is made relative to the defining type, which is passed along with the
        // expression's type.
        if (!ExceptionTypeInfoUtil.isException(getDefiningType(), expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.throw.exception", expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The marker is emitted before the expression, so it is recorded even if evaluating the
        // expression throws first.
        emitter.emitStatementExecuted(stmnt.loc, true, false);
        expression.emit(emitter);
        // ATHROW consumes the reference that the expression left on the operand stack.
        emitter.emit(stmnt.loc, ATHROW);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
