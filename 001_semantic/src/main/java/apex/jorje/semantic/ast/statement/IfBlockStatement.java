/*
 * Models one if or else-if arm, made of a condition and a body statement. Emission tests the
 * condition, emits the body, jumps to the exit label unless the body is returnable, then places
 * the condition's false label so a false test falls through to the code that follows. The
 * enclosing if-else chain supplies the exit label and can replace it with setExit before each
 * emit.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class IfBlockStatement extends Statement {
    private final Loc loc;
    /**
     * Not final, because setExit replaces it.
     */
    private Label exit;
    private final Condition condition;
    private final Statement statement;

    public IfBlockStatement(AstNode definingNode, Loc loc, Label exit, IfBlock ifBlock) {
        super(definingNode);
        this.loc = loc;
        this.exit = exit;
        condition = new ConditionImpl(this, ifBlock.expr);
        statement = AstNodeFactory.create(this, ifBlock.stmnt);
        // The arm takes its returnable flag from its body, which lets emit leave out the jump
        // after a body that returns.
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // This node does not push itself onto the scope, unlike ForLoopStatement.
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        statement.validate(symbols, scope);
        // The condition and the body are both validated before this check, so errors in each are
        // reported.
        if (scope.getErrors().isInvalid(condition, statement)) {
            scope.getErrors().markInvalid(this);
        }
    }

    /**
     * Sets the label to jump to after the body; each copy of the if statement emitted has its own.
     */
    void setExit(Label exit) {
        this.exit = exit;
    }

    @Override
    public void emit(Emitter emitter) {
        Label falseLabel = condition.getFalseLabel(emitter);
        statement.emit(emitter);
        // A returnable body has already left the method, so a GOTO after it is skipped.
        if (!statement.isReturnable()) {
            emitter.emitJump(loc, Opcodes.GOTO, exit);
        }
        emitter.emit(falseLabel);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

}
