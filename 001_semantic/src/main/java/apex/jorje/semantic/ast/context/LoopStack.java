package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;

import com.google.common.collect.Queues;

import java.util.Deque;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * The loops being emitted, innermost on top, for the break and continue statements inside them.
 */
public class LoopStack {
    private final Emitter emitter;
    private final Deque<LoopContext> quack = Queues.newArrayDeque();

    public LoopStack(Emitter emitter) {
        this.emitter = emitter;
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public void push(LoopContext loop) {
        quack.push(loop);
    }

    /**
     * Removes the innermost loop and places its break label, right after the loop's code.
     */
    public LoopContext pop() {
        // Call right after the loop's code; the break label lands where pop is called.
        LoopContext loop = quack.pop();
        emitter.emit(loop.breakLabel);
        return loop;
    }

    /**
     * Leaves the innermost loop: runs the finally code of the try statements opened inside it,
     * then jumps past the loop.
     */
    public void emitBreak(Loc loc) {
        LoopContext loop = quack.peek();
        // Only try statements pushed after the loop started run their finally code. The enclosing
        // ones stay open, as the jump stays inside them.
        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(loc, Opcodes.GOTO, loop.breakLabel);
    }

    /**
     * Goes on with the next iteration of the innermost loop, running the finally code of the try
     * statements opened inside it first.
     */
    public void emitContinue(Loc loc) {
        LoopContext loop = quack.peek();
        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(loc, Opcodes.GOTO, loop.continueLabel);
    }

    /**
     * One loop: where break and continue go, and a counter of the iterations run, kept in a local
     * so that a loop whose body never runs still counts as one executed statement.
     */
    public static class LoopContext {
        private final Emitter emitter;
        private final Loc bodyLoc;
        private final Loc loopLoc;
        private final Label breakLabel = new Label();
        private final Label continueLabel = new Label();
        /**
         * Must be set when the loop starts, before a try inside its body is pushed, or break and
         * continue would not run that try's finally code.
         */
        private int tryStackSize;
        /**
         * -1 until emitIterationCounter takes a slot; the increment and the zero check assert on
         * it.
         */
        private int counter = -1;

        public LoopContext(Emitter emitter, Loc bodyLoc, Loc loopLoc) {
            this.emitter = emitter;
            this.bodyLoc = bodyLoc;
            this.loopLoc = loopLoc;
        }

        /**
         * Records how many try statements enclose the loop; break and continue run the finally
         * code of those opened after it.
         */
        public void setTryStackSize() {
            tryStackSize = emitter.getTryCatchFinallyStack().size();
        }

        /**
         * Starts the iteration counter at zero.
         */
        public void emitIterationCounter() {
            // A fresh slot from add(), never given back, so temporaries in the body cannot reuse
            // it.
            counter = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.push(loopLoc, 0);
            emitter.emitVar(loopLoc, Opcodes.ISTORE, counter);
        }

        public void emitIterationCounterIncrement() {
            assert counter >= 0 : "no iteration counter";
            // IINC leaves the stack untouched. Past 2147483647 iterations the count turns negative
            // but stays non-zero; only a multiple of 2^32 reads as zero.
            emitter.emitIinc(Loc._SyntheticLoc(), counter, 1);
        }

        /**
         * After the loop: when the body never ran, counts the loop as executed at its body.
         */
        public void emitZeroIterationCounter() {
            assert counter >= 0 : "no iteration counter";
            Label ran = new Label();
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ILOAD, counter);
            // Any non-zero count, negative ones included, means the body ran.
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFNE, ran);
            emitter.emitStatementExecuted(bodyLoc, true, false);
            emitter.emit(ran);
        }

        /**
         * Places the label that continue jumps to.
         */
        public void emitContinueLabel() {
            emitter.emit(continueLabel);
        }
    }
}
