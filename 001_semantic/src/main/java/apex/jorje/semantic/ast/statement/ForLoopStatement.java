/*
 * Models a C-style for loop built from the parse tree, made of init statements, an optional
 * condition, an optional update expression and a body. Absent parts are replaced by NOOP objects,
 * so traversal, validation and emission never branch on null. Traversal and validation handle the
 * parts in source order with the loop pushed on the scope, and validation marks the loop invalid
 * if any part is invalid. Emission runs the inits once, then emits a start label, the condition's
 * exit test, the body, a continue label, the update and a jump back, all inside a LoopStack
 * context that manages an iteration counter.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ForLoopStatement extends Statement {
    private final Stmnt.ForLoop stmnt;
    private final List<Statement> inits;
    private final Condition condition;
    /**
     * The update expression that runs after each pass of the body; Expression.NOOP when it is
     * omitted.
     */
    private final Expression control;
    private final Statement bodyStatement;
    /**
     * A fresh, separate scope exposed through getLocals; nothing in this class adds to it.
     */
    private final LocalVariableScope locals;

    public ForLoopStatement(AstNode definingNode, final Stmnt.ForLoop stmnt, final ForControl.CStyleForControl forControl) {
        super(definingNode);
        this.stmnt = stmnt;
        // An omitted init section gives an empty list, so the loops over inits below simply do
        // nothing.
        this.inits = ForLoopInitFactory.create(this, stmnt.loc, forControl.inits);
        this.condition = forControl.condition.match(new Optional.MatchBlock<Expr, Condition>() {
            @Override
            public Condition _case(Optional.Some<Expr> x) {
                return new ConditionImpl(ForLoopStatement.this, x.value);
            }

            @Override
            public Condition _case(Optional.None<Expr> x) {
                return Condition.NOOP;
            }
        });
        this.control = forControl.control.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                Expression control = AstNodeFactory.create(ForLoopStatement.this, x.value);
                // The top-level flag is set only when the expression kind allows it; emit uses
                // this flag to decide whether a leftover value must be popped.
                if (TopLevel.canBeTopLevel(x.value)) {
                    control.setTopLevel();
                }
                return control;
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });
        // The body is built through the loop-specific factory method rather than the general
        // create.
        this.bodyStatement = AstNodeFactory.createLoopStatement(this, stmnt.stmnt);
        this.locals = new LocalVariableScope();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushing the loop first lets visitors of its parts see it as the enclosing scope;
        // visitEnd and pop run even when visit returns false, so push and pop stay balanced.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Statement init : inits) {
                init.traverse(visitor, scope);
            }
            condition.traverse(visitor, scope);
            control.traverse(visitor, scope);
            bodyStatement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        // The finally block pops the loop even if a child's validation throws.
        try {
            for (Statement init : inits) {
                init.validate(symbols, scope);
            }
            condition.validate(symbols, scope);
            control.validate(symbols, scope);
            bodyStatement.validate(symbols, scope);
            // All four parts are validated before this check, so errors in each part are reported
            // instead of stopping at the first one.
            if (scope.getErrors().isInvalid(inits, condition, control, bodyStatement)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStack loopStack = emitter.getLoopStack();
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
        // The context is prepared and pushed before any part is emitted, so code emitted for the
        // parts finds it on top of the LoopStack.
        loop.setTryStackSize();
        loopStack.push(loop);

        loop.emitIterationCounter();

        // Inits are emitted before the start label, so the back jump never runs them again.
        for (Statement init : inits) {
            init.emit(emitter);
        }

        Label start = new Label();
        emitter.emit(start);

        Label falseLabel = condition.getFalseLabel(emitter);
        // The counter is bumped on each pass after the condition test and before the body.
        loop.emitIterationCounterIncrement();
        bodyStatement.emit(emitter);
        // The continue label sits between the body and the update, so a jump to it still runs the
        // update before the condition is tested again.
        loop.emitContinueLabel();
        control.emit(emitter);
        // A non-top-level update leaves its value on the operand stack, and it must be popped so
        // the stack is the same on every pass; NOOP emits nothing, so nothing is popped.
        if (!control.isTopLevel() && control != Expression.NOOP) {
            emitter.emit(control.getLoc(), Opcodes.POP);
        }
        emitter.emitJump(condition.getLoc(), Opcodes.GOTO, start);

        // Only a non-null false label is placed. It goes after the back jump, so a false test
        // leaves the loop.
        if (falseLabel != null) {
            emitter.emit(falseLabel);
        }

        // The context popped here must be the one pushed above; the assert, when assertions are
        // enabled, catches unbalanced push and pop calls in nested code.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        // Emitted after the false label, so it runs when the loop exits through the condition.
        loop.emitZeroIterationCounter();
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    @SfdcCalled
    public Expression getControl() {
        return control;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

}
