/*
 * Holds a loop's collection, its loop variable and its body, all built from the parse tree in the
 * constructor. validate type-checks them and records wholeList and elementType, which emit relies
 * on, so validate must run before emit. emit produces either a single pass with the whole query
 * result or an iterator loop, and it registers the loop on the emitter's loop stack while the body
 * is emitted.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * An enhanced for loop over the elements of a list or set: the loop variable (declared here, or an
 * existing one) takes each element in turn. A SOQL query may also be iterated as a whole: when the
 * loop variable can hold the query's list itself, the body runs once with that list.
 */
public class ForEachStatement extends Statement {
    private final Stmnt.ForLoop stmnt;
    private final Expression iterable;
    private final ForEachInitFactory.ForEachVariable variable;
    private final Statement bodyStatement;
    private final LocalVariableScope locals;
    /**
     * True only when the collection expression is a SOQL expression in the parse tree.
     */
    private final boolean query;

    /**
     * Set by validate: whether a query is iterated as one list, and the type of the elements.
     */
    private boolean wholeList;
    /**
     * Stays null when the query is taken as one list or when validation stopped early.
     */
    private TypeInfo elementType;

    public ForEachStatement(AstNode definingNode, Stmnt.ForLoop stmnt, ForControl.EnhancedForControl control) {
        super(definingNode);
        this.stmnt = stmnt;
        this.locals = new LocalVariableScope();
        this.query = control.init.expr instanceof Expr.SoqlExpr;
        this.iterable = AstNodeFactory.create(this, control.init.expr);
        this.variable = ForEachInitFactory.create(this, control);
        this.bodyStatement = AstNodeFactory.createLoopStatement(this, stmnt.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // visitEnd and the pop run even when visit returns false and the children are skipped.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            iterable.traverse(visitor, scope);
            variable.declaration.traverse(visitor, scope);
            variable.expression.traverse(visitor, scope);
            bodyStatement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The collection is evaluated before the loop starts, where the loop variable is not yet
        // in scope.
        iterable.validate(symbols, scope);
        // The loop's own scope is pushed so the loop variable and body resolve inside it. The
        // finally block pops it on every early return.
        scope.push(this);
        try {
            variable.declaration.validate(symbols, scope);
            variable.expression.validate(symbols, scope);
            bodyStatement.validate(symbols, scope);
            // If any child is invalid, the loop is marked invalid before its types are compared.
            if (scope.getErrors().isInvalid(iterable, variable.declaration, variable.expression, bodyStatement)) {
                scope.getErrors().markInvalid(this);
                return;
            }

            TypeInfo collectionType = iterable.getType();
            TypeInfo variableType = variable.expression.getType();
            // If a query's type can be assigned to the variable's type, the body gets the whole
            // result once. Otherwise, as with an element variable, the element path below checks
            // it.
            wholeList = query && Distance.get().canAssign(getDefiningType(), collectionType, variableType);
            if (wholeList) {
                return;
            }
            // A non-collection, such as an Integer expression, is reported at the collection's
            // location.
            if (!CollectionTypeInfoUtil.isCollection(collectionType)) {
                scope.getErrors().markInvalid(this, iterable.getLoc(),
                        I18nSupport.getLabel("loop.must.iterate.over.collection", collectionType));
                return;
            }
            elementType = CollectionTypeInfoUtil.getElementType(collectionType);
            // The element type must be assignable to the variable's type, or a mismatch is
            // reported at the variable.
            if (!Distance.get().canAssign(getDefiningType(), elementType, variableType)) {
                scope.getErrors().markInvalid(this, variable.expression.getLoc(),
                        I18nSupport.getLabel("loop.variable.mismatch", elementType, variableType));
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStack loopStack = emitter.getLoopStack();
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
        // The try stack size is recorded before the context is pushed, and the iteration counter
        // is set up before any loop code.
        loop.setTryStackSize();
        loopStack.push(loop);
        loop.emitIterationCounter();

        Loc loc = variable.expression.getLoc();
        iterable.emit(emitter);
        if (wholeList) {
            // The query result is converted to the variable's type and assigned once. The body
            // runs once with no jump back, and continue lands just after the body.
            TypeConversion.emitOrCheckCast(loc, emitter, iterable.getType(), variable.expression.getType());
            variable.expression.emit(emitter);
            loop.emitIterationCounterIncrement();
            bodyStatement.emit(emitter);
            loop.emitContinueLabel();
        } else {
            // A new local slot holds the iterator for the whole loop.
            int iterator = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.emit(getLoc(), iteratorMethod("iterator", InternalTypeInfos.SYSTEM_ITERABLE, InternalTypeInfos.SYSTEM_ITERATOR));
            emitter.emitVar(getLoc(), Opcodes.ASTORE, iterator);

            // Continue, like the end of the body, goes back to the test for a next element.
            Label next = new Label();
            // next comes right before the continue label, so a continue and the normal end of the
            // body both return to the hasNext test.
            emitter.emit(next);
            loop.emitContinueLabel();
            Label end = new Label();
            emitter.emitVar(getLoc(), Opcodes.ALOAD, iterator);
            emitter.emit(getLoc(), iteratorMethod("hasNext", InternalTypeInfos.SYSTEM_ITERATOR, TypeInfos.BOOLEAN));
            // hasNext is declared to return a boxed Boolean, so it is unboxed before IFEQ leaves
            // the loop on false.
            emitter.unbox(TypeInfos.BOOLEAN);
            emitter.emitJump(getLoc(), Opcodes.IFEQ, end);

            emitter.emitVar(loc, Opcodes.ALOAD, iterator);
            emitter.emit(loc, iteratorMethod("next", InternalTypeInfos.SYSTEM_ITERATOR, TypeInfos.OBJECT));
            // next returns Object, so there are two conversions: first to the collection's element
            // type, then to the variable's type, which can differ when the element is assignable
            // but not identical.
            TypeConversion.emitOrCheckCast(loc, emitter, TypeInfos.OBJECT, elementType);
            TypeConversion.emitOrCheckCast(loc, emitter, elementType, variable.expression.getType());
            variable.expression.emit(emitter);

            loop.emitIterationCounterIncrement();
            bodyStatement.emit(emitter);
            // After the body, control jumps back to the hasNext test.
            emitter.emitJump(getLoc(), Opcodes.GOTO, next);
            emitter.emit(end);
        }

        // The popped context must be the one pushed above; the assert checks that nesting when
        // assertions are enabled.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;
        // The iteration counter is reset after the loop.
        loop.emitZeroIterationCounter();
    }

    /**
     * An instance call on the runtime iteration interfaces, which lists and sets implement.
     */
    private static AsmMethod iteratorMethod(String name, TypeInfo owner, TypeInfo returnType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(owner)
                .setFunction(name)
                .setSignature(returnType)
                .build();
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    /**
     * This scope is created empty in the constructor and is not filled anywhere in this class.
     */
    public LocalVariableScope getLocals() {
        return locals;
    }
}
