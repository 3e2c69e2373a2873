/*
 * Models try/catch/finally. The constructor builds the try block, a CatchBlockStatement for each
 * non-null catch, and a finally statement that is NOOP when absent. It also builds an Emit that
 * replays the finally code for the try-catch-finally stack. The statement is returnable only when
 * the try block and all catch blocks are. Validation flags catch types already covered by an
 * earlier catch, and flags a try that has neither a catch nor a finally. Emission pushes a stack
 * context, emits the try body and the handlers, and pops the context with an uncatchable-exception
 * check.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.data.Loc._SyntheticLoc;
import static apex.jorje.semantic.ast.AstNodeFactory.filterNotNull;
import static apex.jorje.semantic.bcl.SystemMethods.isCatchableException;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static org.objectweb.asm.Opcodes.ATHROW;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.NOP;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional.MatchBlock;
import apex.jorje.data.Optional.None;
import apex.jorje.data.Optional.Some;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;

public class TryCatchFinallyBlockStatement extends Statement {
    /**
     * Duplicates the exception reference and calls isCatchableException on the copy, then unboxes
     * the Boolean result. A nonzero result jumps past the ATHROW and leaves the original reference
     * on the stack; zero rethrows it at once.
     */
    static final Emit UNCATCHABLE_EXCEPTION = new Emit() {
        @Override
        public void emit(Emitter emitter) {
            emitter.emit(_SyntheticLoc(), DUP);
            emitter.emit(_SyntheticLoc(), isCatchableException());
            emitter.unbox(BOOLEAN);
            final Label exit = new Label();
            emitter.emitJump(_SyntheticLoc(), IFNE, exit);
            emitter.emit(_SyntheticLoc(), ATHROW);
            emitter.emit(exit);
        }
    };

    private final Stmnt.TryCatchFinallyBlock stmnt;
    private final Statement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    private final Statement finallyBlock;

    /**
     * Emit.NOOP when there is no finally block; otherwise it emits finallyBlock wherever the
     * try-catch-finally stack invokes it.
     */
    private final Emit finallyEmit;

    public TryCatchFinallyBlockStatement(AstNode definingNode, final Stmnt.TryCatchFinallyBlock stmnt) {
        super(definingNode);
        this.stmnt = stmnt;

        this.tryBlock = AstNodeFactory.create(this, stmnt.tryBlock);

        final ImmutableList.Builder<CatchBlockStatement> b = ImmutableList.builder();
        // Null entries in the catch list are skipped, so catchBlocks may be shorter than the
        // source list.
        for (final CatchBlock catchBlock : filterNotNull(stmnt.catchBlocks)) {
            b.add(new CatchBlockStatement(this, catchBlock));
        }
        this.catchBlocks = b.build();
        // An absent finally becomes the shared NOOP, which validate detects by identity.
        this.finallyBlock = stmnt.finallyBlock.match(new MatchBlock<FinallyBlock, Statement>() {
            @Override
            public Statement _case(Some<FinallyBlock> x) {
                return AstNodeFactory.create(TryCatchFinallyBlockStatement.this, x.value.stmnt);
            }

            @Override
            public Statement _case(None<FinallyBlock> x) {
                return NOOP;
            }
        });

        this.finallyEmit = stmnt.finallyBlock.match(new MatchBlock<FinallyBlock, Emit>() {
            @Override
            public Emit _case(Some<FinallyBlock> x) {
                return new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        // Reads the finallyBlock field when invoked; the field is assigned before
                        // this Emit is built.
                        finallyBlock.emit(emitter);
                    }
                };
            }

            @Override
            public Emit _case(None<FinallyBlock> x) {
                return Emit.NOOP;
            }
        });

        // try and catch should be returnable but the finally should be ignored.
        setReturnable(Iterables.concat(Collections.singletonList(tryBlock), catchBlocks));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            tryBlock.traverse(visitor, scope);
            for (CatchBlockStatement c : catchBlocks) {
                c.traverse(visitor, scope);
            }
            finallyBlock.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Collects the resolved types of the catches seen so far, in source order.
        Set<TypeInfo> uniqueExceptions = Sets.newHashSet();

        tryBlock.validate(symbols, scope);
        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.validate(symbols, scope);
            TypeInfo exType = catchBlock.getVariable().getType();
            // Unresolved catch types are neither compared nor added.
            if (exType.isResolved()) {
                // flag a catch whose type is already covered by an earlier catch
                for (TypeInfo otherType : uniqueExceptions) {
                    // Each earlier type is checked, so markInvalid runs once for every earlier
                    // type that matches. The type is still added afterwards, so later catches are
                    // compared against it too.
                    if (Distance.get().canAssign(getDefiningType(), exType, otherType)) {
                        scope.getErrors().markInvalid(catchBlock, I18nSupport.getLabel("invalid.catch.duplicate.exception", exType));
                    }
                }
                uniqueExceptions.add(exType);
            }
        }
        finallyBlock.validate(symbols, scope);

        // Runs after every child is validated, so all child errors are recorded first.
        if (scope.getErrors().isInvalid(catchBlocks, tryBlock, finallyBlock)) {
            scope.getErrors().markInvalid(this);
        }

        // A bare try with no catch and no finally gets its own label. This can add to the generic
        // invalid mark above.
        if (catchBlocks.isEmpty() && finallyBlock == NOOP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.try.needs.catch.or.finally"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The context holds finallyEmit and supplies the tryStartForCatch and exit labels used
        // below.
        final TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().push(finallyEmit);
        emitter.getTryCatchFinallyStack().startTryBlock();

        // Unlike the throw and declaration markers, this one passes trackCodeCoverage as true.
        emitter.emitStatementExecuted(stmnt.loc, false, true);
        // The label is placed after the marker and before the try body.
        emitter.emit(context.tryStartForCatch);
        tryBlock.emit(emitter);

        emitter.getTryCatchFinallyStack().endBlock();

        // With no catch blocks no handlers follow, so normal completion falls straight through to
        // exit without a jump.
        if (!catchBlocks.isEmpty()) {
            emitter.emitJump(_SyntheticLoc(), GOTO, context.exit);
        }

        // Handlers are emitted after the try block's endBlock and before the context is popped.
        for (CatchBlockStatement catchBlockEmit : catchBlocks) {
            catchBlockEmit.emit(emitter);
        }

        // The uncatchable-exception check is handed to pop only after every handler is emitted.
        emitter.getTryCatchFinallyStack().pop(UNCATCHABLE_EXCEPTION);
        emitter.emit(context.exit);
        // Gives the exit label an instruction to mark even when nothing follows this statement.
        emitter.emit(_SyntheticLoc(), NOP);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
