/*
 * Validates and compiles a do-while loop whose body runs before its condition is first tested.
 * emit registers a loop context on the emitter's loop stack while the body is emitted and places a
 * start label. It then emits the body, the continue label, the condition and a jump back to the
 * start, with the condition's false label after the jump as the exit. The assert after the pop
 * checks that the body left the loop stack as it found it.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class DoLoopStatement extends Statement {
    private final Stmnt.DoLoop stmnt;
    private final Condition condition;
    private final Statement bodyStatement;

    public DoLoopStatement(AstNode definingNode, Stmnt.DoLoop stmnt) {
        super(definingNode);
        this.stmnt = stmnt;
        this.condition = new ConditionImpl(this, stmnt.condition);
        this.bodyStatement = AstNodeFactory.create(this, stmnt.stmnt);
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.condition.traverse(visitor, scope);
            this.bodyStatement.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The push here and the pop in finally keep the validation scope balanced, even if
        // validating a child throws.
        scope.push(this);

        try {
            this.condition.validate(symbols, scope);
            this.bodyStatement.validate(symbols, scope);
            // If either part fails, the loop is marked invalid without a separate message.
            if (scope.getErrors().isInvalid(new AstNode[]{this.condition, this.bodyStatement})) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }

    }

    public void emit(Emitter emitter) {
        LoopStack loopStack = emitter.getLoopStack();
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, this.bodyStatement.getLoc(), this.getLoc());
        loop.setTryStackSize();
        // Pushed before the body is emitted, so body statements that consult the emitter's loop
        // stack find this loop on top.
        loopStack.push(loop);
        Label start = new Label();
        emitter.emit(start);
        // Emits a NOP carrying the location of the body block's first statement, or of the block
        // itself when it is empty. Returning false stops the visitor from descending into that
        // block, so nested blocks add no NOPs of their own.
        this.bodyStatement.traverse(new AstVisitor<Scope>() {
            public boolean visit(BlockStatement node, Scope scope) {
                Loc loc = (node.getStatements().isEmpty() ? node : node.getStatements().get(0)).getLoc();
                emitter.emit(loc, Opcodes.NOP);
                return false;
            }
        }, NoopScope.get());
        this.bodyStatement.emit(emitter);
        // Placed after the body and before the condition, so a jump to it re-tests the condition
        // instead of skipping it.
        loop.emitContinueLabel();
        Label falseLabel = this.condition.getFalseLabel(emitter);
        // GOTO is an unconditional jump back to the start; a false condition has already
        // branched to falseLabel, which is placed just after this jump.
        emitter.emitJump(Location.from(this.stmnt.condition), Opcodes.GOTO, start);
        emitter.emit(falseLabel);
        LoopStack.LoopContext sanity = loopStack.pop();

        assert loop == sanity;

    }

    public Loc getLoc() {
        return this.stmnt.loc;
    }
}
