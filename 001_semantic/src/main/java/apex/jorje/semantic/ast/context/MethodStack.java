package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Queues;

import java.util.Deque;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * The methods being emitted, innermost on top; the Emitter writes every instruction into the top
 * one.
 */
public class MethodStack {
    private final Deque<MethodContext> quack = Queues.newArrayDeque();

    public void push(MethodContext method) {
        quack.push(method);
    }

    public MethodContext pop() {
        return quack.pop();
    }

    public MethodContext peek() {
        // Null when no method is being emitted.
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    /**
     * Emit state of one method: where its code goes, its local slots, and a box or unbox that the
     * Emitter holds back until the next instruction.
     */
    public static class MethodContext {
        private final MethodInfo methodInfo;
        private final GeneratorAdapter generatorAdapter;
        private final LocalVariables localVariables;
        private final boolean suppressCodeLocations;
        /**
         * Each is null while nothing of that kind is held back.
         */
        private TypeInfo pendingBox;
        private TypeInfo pendingUnbox;

        public MethodContext(MethodInfo methodInfo, int access, String name, String descriptor, MethodVisitor visitor) {
            this.methodInfo = methodInfo;
            this.generatorAdapter = new Adapter(visitor, access, name, descriptor);
            this.localVariables = new LocalVariables();
            // Lines reached only from generated proxies and bridges are not code of the user's.
            this.suppressCodeLocations = !methodInfo.isStaticInitialization()
                    && (methodInfo.getGenerated() == Generated.ANONYMOUS || methodInfo.getGenerated() == Generated.BRIDGE);
        }

        public GeneratorAdapter getGeneratorAdapter() {
            return generatorAdapter;
        }

        public LocalVariables getLocalVariables() {
            return localVariables;
        }

        public MethodInfo getMethodInfo() {
            return methodInfo;
        }

        public TypeInfo getPendingBox() {
            return pendingBox;
        }

        public void setPendingBox(TypeInfo pendingBox) {
            this.pendingBox = pendingBox;
        }

        public TypeInfo getPendingUnbox() {
            return pendingUnbox;
        }

        public void setPendingUnbox(TypeInfo pendingUnbox) {
            this.pendingUnbox = pendingUnbox;
        }

        public boolean shouldSuppressCodeLocations() {
            return suppressCodeLocations;
        }

        /**
         * True when the code written so far can run past its end, so the method still needs a
         * return; false right after a return, throw or goto that no label follows.
         */
        public boolean fallsThrough() {
            // The cast always holds, since the constructor only ever creates an Adapter.
            return ((Adapter) generatorAdapter).fallsThrough;
        }
    }

    /**
     * Slots of one method's locals. Every local, the receiver and the parameters included (slot 0
     * first), takes one slot, handed out in order; temporaries taken with get() are given back with
     * clear() and reused.
     */
    public static class LocalVariables {
        private final Deque<Integer> free = Queues.newArrayDeque();
        /**
         * Also the number of slots in use: one past the highest slot handed out.
         */
        private int next;

        /**
         * A new slot, never handed out before in this method.
         */
        public int add() {
            // Slots count up from 0, and the receiver and parameters are added first; with a
            // receiver and two parameters, the first local gets slot 3.
            return next++;
        }

        /**
         * A slot for a temporary, reusing one given back with clear() when there is one.
         */
        public int get() {
            // The slot given back last is reused first.
            return free.isEmpty() ? add() : free.pop();
        }

        public void clear(int index) {
            // With assertions enabled, a slot never handed out, or given back twice, fails here.
            assert index < next && !free.contains(index);
            free.push(index);
        }
    }

    /**
     * Slots are numbered by LocalVariables, so they are written as given rather than renumbered the
     * way GeneratorAdapter's own local sorting would; the adapter also notes whether the code
     * written last can fall through.
     */
    private static class Adapter extends GeneratorAdapter {
        private boolean fallsThrough = true;

        Adapter(MethodVisitor visitor, int access, String name, String descriptor) {
            // ASM9 is the ASM API level this visitor is written against.
            super(Opcodes.ASM9, visitor, access, name, descriptor);
        }

        @Override
        public void visitVarInsn(int opcode, int var) {
            fallsThrough = true;
            // Goes straight to the next visitor, past the slot renumbering of
            // LocalVariablesSorter, GeneratorAdapter's superclass.
            mv.visitVarInsn(opcode, var);
        }

        @Override
        public void visitIincInsn(int var, int increment) {
            fallsThrough = true;
            // The same for IINC, which also names a slot.
            mv.visitIincInsn(var, increment);
        }

        @Override
        public void visitLocalVariable(String name, String descriptor, String signature, Label start, Label end,
                int index) {
            // The debug table uses the same unrenumbered slots.
            mv.visitLocalVariable(name, descriptor, signature, start, end, index);
        }

        @Override
        public void visitMaxs(int maxStack, int maxLocals) {
            // Keeps the given maximum of locals instead of the sorter's own count.
            mv.visitMaxs(maxStack, maxLocals);
        }

        @Override
        public void visitInsn(int opcode) {
            // IRETURN through RETURN are the consecutive opcodes 172 to 177, so the range covers
            // every kind of return.
            fallsThrough = !(opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN) && opcode != Opcodes.ATHROW;
            super.visitInsn(opcode);
        }

        @Override
        public void visitJumpInsn(int opcode, Label label) {
            // A conditional jump falls through when it is not taken; GOTO never does.
            fallsThrough = opcode != Opcodes.GOTO;
            super.visitJumpInsn(opcode, label);
        }

        @Override
        public void visitLabel(Label label) {
            // A label can be jumped to, so the code after it is reachable again.
            fallsThrough = true;
            super.visitLabel(label);
        }

        @Override
        public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
            // Any other instruction written resumes falling through.
            fallsThrough = true;
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
        }

        @Override
        public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
            fallsThrough = true;
            super.visitFieldInsn(opcode, owner, name, descriptor);
        }

        @Override
        public void visitTypeInsn(int opcode, String type) {
            fallsThrough = true;
            super.visitTypeInsn(opcode, type);
        }

        @Override
        public void visitLdcInsn(Object value) {
            fallsThrough = true;
            super.visitLdcInsn(value);
        }

        @Override
        public void visitIntInsn(int opcode, int operand) {
            fallsThrough = true;
            super.visitIntInsn(opcode, operand);
        }
    }
}
