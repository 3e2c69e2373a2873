package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Lists;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * The try statements being emitted, innermost on top, and the finally code each one must run.
 * The finally code is copied inline at every way out of its blocks: at the end of each block
 * (endBlock), before a return, break or continue that leaves it (emitFinallyJumps), and in a
 * handler for any exception thrown in the blocks (pop). The handler covers only the code of the
 * blocks themselves, never the inline copies of their own finally code.
 */
public class TryCatchFinallyStack {
    private final Emitter emitter;
    private final Deque<TryCatchFinallyContext> quack = Queues.newArrayDeque();

    public TryCatchFinallyStack(Emitter emitter) {
        this.emitter = emitter;
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    /**
     * Package-private for LoopStack, which records it as a loop's depth.
     */
    int size() {
        return quack.size();
    }

    public TryCatchFinallyContext push(Emit finallyEmit) {
        TryCatchFinallyContext context = new TryCatchFinallyContext(finallyEmit);
        quack.push(context);
        return context;
    }

    public TryCatchFinallyContext peek() {
        return quack.peek();
    }

    public void startTryBlock() {
        TryCatchFinallyContext context = quack.peek();
        // Kept so that endBlock can tell the try block from the catch blocks.
        context.tryBlock = startBlock(context);
    }

    public void startCatchBlock() {
        startBlock(quack.peek());
    }

    private Block startBlock(TryCatchFinallyContext context) {
        assert context.current == null : "previous block not ended";
        context.current = new Block();
        emitter.emit(context.current.start);
        // The covered range starts after the block's start label.
        openRange(context);
        return context.current;
    }

    /**
     * Ends the current try or catch block and runs the finally code for its normal completion.
     */
    public Block endBlock() {
        TryCatchFinallyContext context = quack.peek();
        Block block = context.current;
        context.current = null;
        emitter.emit(block.end);
        closeRange(context);
        if (block == context.tryBlock) {
            // The try block is started first, so every range so far is its own; emitCatchBlock
            // uses only these.
            context.tryRanges = context.ranges.size();
        }
        // Off the stack while its own finally code is copied, as in emitFinallyJumps.
        quack.pop();
        context.finallyEmit.emit(emitter);
        quack.push(context);
        return block;
    }

    /**
     * Removes the innermost try statement. If it has finally code, emits the handler that runs it
     * for an exception thrown in any of its blocks and rethrows the exception; handlerEmit runs
     * first, with the exception on the stack, and leaves it there. Normal flow jumps over the
     * handler.
     */
    public void pop(Emit handlerEmit) {
        TryCatchFinallyContext context = quack.pop();
        assert context.current == null : "block not ended";
        // Without finally code no handler is needed; catch handlers come from emitCatchBlock.
        if (context.finallyEmit == Emit.NOOP) {
            return;
        }
        Label skip = new Label();
        // Normal flow reaches here after endBlock and must not enter the handler.
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, skip);
        Label handler = new Label();
        emitter.emit(handler);
        for (Label[] range : context.ranges) {
            // Ranges holding no code (a block cut off by inline finally code) are left out.
            if (range[0].getOffset() != range[1].getOffset()) {
                emitter.emitFinallyBlock(range[0], range[1], handler);
            }
        }
        // The handler is entered with the thrown exception as the only stack value.
        handlerEmit.emit(emitter);
        MethodStack.LocalVariables locals = emitter.getMethodStack().peek().getLocalVariables();
        // The exception waits in a temporary local while the finally code runs, then is rethrown
        // unchanged.
        int exception = locals.get();
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, exception);
        context.finallyEmit.emit(emitter);
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, exception);
        emitter.emit(Loc._SyntheticLoc(), Opcodes.ATHROW);
        // Freed after the rethrow; nothing past ATHROW reads it.
        locals.clear(exception);
        emitter.emit(skip);
    }

    /**
     * Emits a handler of the given type for the try block of the innermost try statement. Like the
     * finally handler it covers only the code of the block, not the inline copies of finally code
     * run on the way out of it; the first range starts at the try statement's tryStartForCatch.
     */
    public void emitCatchBlock(Label handler, TypeInfo catchType) {
        TryCatchFinallyContext context = quack.peek();
        for (int i = 0; i < context.tryRanges; i++) {
            Label[] range = context.ranges.get(i);
            Label start = i == 0 ? context.tryStartForCatch : range[0];
            // The JVM requires a handler's start to lie before its end, so an empty range gets no
            // entry.
            if (start.getOffset() != range[1].getOffset()) {
                emitter.emitCatchBlock(start, range[1], handler, catchType);
            }
        }
    }

    /**
     * Runs the finally code of every enclosing try statement, innermost first, before a return.
     */
    public void emitFinallyJumps() {
        emitFinallyJumps(0);
    }

    /**
     * Runs the finally code of the try statements above the given depth, innermost first. While a
     * statement's finally code is copied it is out of the stack, so a return inside that code only
     * runs the finally code around it, and its own handler does not cover the copy.
     */
    void emitFinallyJumps(int depth) {
        // Holds the popped statements so that they go back in their original order, outermost
        // first.
        Deque<TryCatchFinallyContext> left = Queues.newArrayDeque();
        // With three statements open and depth 1, the finally code of the third and then the
        // second runs, and the first is left alone.
        while (quack.size() > depth) {
            TryCatchFinallyContext context = quack.pop();
            left.push(context);
            // Closed first, so that no handler of this statement covers its own inline finally
            // code.
            closeRange(context);
            context.finallyEmit.emit(emitter);
        }
        while (!left.isEmpty()) {
            TryCatchFinallyContext context = left.pop();
            quack.push(context);
            // Reopened only after all the copies, so the code that follows them is covered again.
            openRange(context);
        }
    }

    private void openRange(TryCatchFinallyContext context) {
        // Between blocks, after endBlock and before the next start, there is nothing to cover.
        if (context.current != null) {
            context.rangeStart = new Label();
            emitter.emit(context.rangeStart);
        }
    }

    private void closeRange(TryCatchFinallyContext context) {
        // A second close without an open range does nothing.
        if (context.rangeStart != null) {
            Label end = new Label();
            emitter.emit(end);
            context.ranges.add(new Label[] {context.rangeStart, end});
            context.rangeStart = null;
        }
    }

    /**
     * The start and end of one try or catch block.
     */
    public static class Block {
        public final Label start = new Label();
        public final Label end = new Label();
    }

    /**
     * One try statement: the place after it (exit), where its catch handlers' range starts
     * (tryStartForCatch), its try block and its finally code.
     */
    public static class TryCatchFinallyContext {
        public final Label exit = new Label();
        public final Label tryStartForCatch = new Label();
        /**
         * Set by startTryBlock; null before it.
         */
        public Block tryBlock;

        private final Emit finallyEmit;
        private final List<Label[]> ranges = Lists.newArrayList();
        /** How many of the ranges are those of the try block, which come first. */
        private int tryRanges;
        private Block current;
        /**
         * Null while no range is open; otherwise the start of the open one.
         */
        private Label rangeStart;

        private TryCatchFinallyContext(Emit finallyEmit) {
            this.finallyEmit = finallyEmit;
        }
    }
}
