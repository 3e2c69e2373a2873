/*
 * Models a while loop as a condition plus a body statement. Validation brackets both children with
 * a scope push and pop. Emission lays out bytecode as: iteration counter setup, start label,
 * continue label, condition branching to a false label, counter increment, body, GOTO start, false
 * label. The loop context stays on the emitter's loop stack while the body is emitted and is
 * popped afterwards.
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
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class WhileLoopStatement extends Statement {
  private final Stmnt.WhileLoop stmnt;
  private final Condition condition;
  private final Statement bodyStatement;

  public WhileLoopStatement(AstNode definingNode, Stmnt.WhileLoop stmnt) {
    super(definingNode);
    this.stmnt = stmnt;
    condition = new ConditionImpl(this, stmnt.condition);
    bodyStatement = AstNodeFactory.createLoopStatement(this, stmnt.stmnt);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      condition.traverse(visitor, scope);
      bodyStatement.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The pop in finally keeps the scope stack balanced even if a child's validation throws.
    scope.push(this);

    try {
      condition.validate(symbols, scope);
      bodyStatement.validate(symbols, scope);

      // Both children are validated first, and the loop is marked invalid if either of them is.
      if (scope.getErrors().isInvalid(condition, bodyStatement)) {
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

    loop.setTryStackSize();
    loopStack.push(loop);
    // Emitted before the start label, so this setup runs once rather than on every iteration.
    loop.emitIterationCounter();

    Label start = new Label();

    emitter.emit(start);

    // Placed after start and before the condition, so a continue jumps here and re-tests the
    // condition.
    loop.emitContinueLabel();

    // The condition's test is emitted here, and its false label is where control lands when the
    // test fails.
    Label falseLabel = condition.getFalseLabel(emitter);

    loop.emitIterationCounterIncrement();
    bodyStatement.emit(emitter);
    // Jumps back to start so the condition is re-evaluated, with the jump tagged with the loop's
    // location.
    emitter.emitJump(stmnt.loc, Opcodes.GOTO, start);
    emitter.emit(falseLabel);

    // The popped context must be the one pushed above. The assert checks that body emission left
    // the stack balanced.
    LoopStack.LoopContext sanity = loopStack.pop();

    assert loop == sanity;

    // Runs after the false label, i.e. once the loop exits through its condition.
    loop.emitZeroIterationCounter();
  }

  @Override
  public Loc getLoc() {
    return stmnt.loc;
  }
}
