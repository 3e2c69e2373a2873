/*
 * Models a return statement with an optional value. Validation checks the value first and then the
 * context, and reports only the first rule broken: an invalid value, being outside a method, a
 * value in a trigger's invoke, a value in a constructor, a value in a void method, no value in a
 * non-void method, or a value not assignable to the return type. Emission records coverage,
 * evaluates and converts the value, runs pending finally jumps, keeping the value in a temporary
 * local while they run, and then emits ARETURN or RETURN.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ReturnStatement extends Statement {
    private final Stmnt.ReturnStmnt stmnt;
    private final Expression expression;

    public ReturnStatement(AstNode definingNode, Stmnt.ReturnStmnt stmnt) {
        super(definingNode);
        this.stmnt = stmnt;
        this.expression = stmnt.expr.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(ReturnStatement.this, x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });
        // Always returnable, which lets an enclosing if arm leave out its exit jump after this
        // statement.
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

        // Note: Above all the failures that shouldn't be shortcircuited.

        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        } else if (scope.isOutsideMethod()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.from.non.method"));
        } else if (isTriggerInvoke(scope.getMethod()) && expression != Expression.NOOP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.trigger.return"));
        } else if (scope.getMethod().isConstructor() && expression != Expression.NOOP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.return"));
        } else if (expression != Expression.NOOP && !scope.getMethod().hasReturnValue()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.void"));
        } else if (expression == Expression.NOOP && scope.getMethod().hasReturnValue()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.non.void", scope.getMethod().getReturnType()));
        } else if (expression != Expression.NOOP && !Distance.get().canAssign(getDefiningType(), expression.getType(), scope.getMethod().getReturnType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.conversion", expression.getType(), scope.getMethod().getReturnType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The method context comes from the emitter's method stack, not from the validation scope.
        MethodStack.MethodContext method = emitter.getMethodStack().peek();

        // Bump the coverage count for the return statement.
        emitter.emitStatementExecuted(stmnt.loc, true, false);

        if (expression != Expression.NOOP) {
            expression.emit(emitter);
            // The value is converted to the declared return type before it is stored or returned.
            TypeConversion.emit(stmnt.loc, emitter, expression.getType(), method.getMethodInfo().getReturnType());
        }

        // If the method has a return value and we are inside a try/catch/finally,
        // store the return value in a local variable while the finally jumps run.
        if (method.getMethodInfo().hasReturnValue() && !emitter.getTryCatchFinallyStack().isEmpty()) {
            // Store what has already been calculated
            int position = method.getLocalVariables().get();
            // The slot is taken from the method's local-variable pool and released after the
            // reload, so later code can reuse it.
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, position);

            // Emit finally jumps.
            emitter.getTryCatchFinallyStack().emitFinallyJumps();

            // Put the result back on the stack
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, position);
            method.getLocalVariables().clear(position);
        } else {
            // Emit finally jumps.
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
        }

        // The opcode follows the source: ARETURN when an expression was written and RETURN
        // otherwise, so every value is returned as a reference.
        stmnt.expr._switch(new Optional.SwitchBlock<Expr>() {
            @Override
            public void _case(Optional.Some<Expr> x) {
                emitter.emit(stmnt.loc, Opcodes.ARETURN);
            }

            @Override
            public void _case(Optional.None<Expr> x) {
                emitter.emit(stmnt.loc, Opcodes.RETURN);
            }
        });
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    /**
     * True only for a method named invoke in a trigger unit.
     */
    private boolean isTriggerInvoke(MethodInfo method) {
        return method.getDefiningType().getUnitType() == UnitType.TRIGGER && method.getName().equals("invoke");
    }

    /**
     * Gives callers the raw parse node.
     */
    public Stmnt.ReturnStmnt getJadtReturnStmnt() {
        return stmnt;
    }

}
