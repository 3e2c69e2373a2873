package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * The code of one comparison, as chosen by ComparisonFactory. Both operands are emitted first, each
 * followed by emitOperand; emitJump then jumps to the false label exactly when the comparison as
 * written in the source is false, and falls through when it is true.
 */
public abstract class Comparison {

    /**
     * Only the nested classes can extend Comparison, so ComparisonFactory picks from a closed set.
     */
    private Comparison() {
    }

    /**
     * Prepares the operand just pushed for a comparison of values of the given type; by default
     * the boxed value is compared, a number first converted to that type.
     */
    void emitOperand(Loc loc, Emitter emitter, TypeInfo operandType, TypeInfo type) {
        // Non-numbers are left as pushed, as boxed references.
        if (type.getBasicType().isNumber()) {
            TypeConversion.emit(loc, emitter, operandType, type);
        }
    }

    abstract void emitJump(Loc loc, Emitter emitter, Label falseLabel);

    /**
     * Integers and booleans: both operands unboxed, one IF_ICMPxx.
     */
    static class UnaryComparison extends Comparison {
        private final int opcode;

        UnaryComparison(int opcode) {
            this.opcode = opcode;
        }

        @Override
        void emitOperand(Loc loc, Emitter emitter, TypeInfo operandType, TypeInfo type) {
            ExpressionUtil.emitUnboxed(loc, emitter, operandType, type);
        }

        @Override
        void emitJump(Loc loc, Emitter emitter, Label falseLabel) {
            // The opcode must be the negated test, because it jumps on false. For a < b that is
            // IF_ICMPGE.
            emitter.emitJump(loc, opcode, falseLabel);
        }
    }

    /**
     * Longs and doubles: both operands unboxed, LCMP/DCMPx, then a test of the result against zero.
     */
    static class BinaryComparison extends Comparison {
        private final int unaryOpcode;
        private final int compareOpcode;

        BinaryComparison(int unaryOpcode, int compareOpcode) {
            this.unaryOpcode = unaryOpcode;
            this.compareOpcode = compareOpcode;
        }

        @Override
        void emitOperand(Loc loc, Emitter emitter, TypeInfo operandType, TypeInfo type) {
            ExpressionUtil.emitUnboxed(loc, emitter, operandType, type);
        }

        @Override
        void emitJump(Loc loc, Emitter emitter, Label falseLabel) {
            // LCMP and DCMPx leave -1, 0 or 1. For doubles, whether DCMPL or DCMPG is used decides
            // which way a NaN operand goes.
            emitter.emit(loc, compareOpcode);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * Reference types with their own rules: a static call compares both values to an int, which is
     * then tested against zero.
     */
    static class StaticComparison extends Comparison {
        private final int unaryOpcode;
        private final AsmMethod method;

        StaticComparison(int unaryOpcode, AsmMethod method) {
            this.unaryOpcode = unaryOpcode;
            this.method = method;
        }

        @Override
        void emitJump(Loc loc, Emitter emitter, Label falseLabel) {
            // The method takes both boxed operands and returns an int, which the negated test
            // checks against zero.
            emitter.emit(loc, method);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * === and !==: the references themselves are compared.
     */
    static class ReferenceComparison extends Comparison {
        private final int opcode;

        ReferenceComparison(int opcode) {
            this.opcode = opcode;
        }

        @Override
        void emitJump(Loc loc, Emitter emitter, Label falseLabel) {
            // With IF_ACMPxx, two equal values held in different objects compare unequal.
            emitter.emitJump(loc, opcode, falseLabel);
        }
    }

    /**
     * Ids (against Ids or Strings). Equality goes through the object comparison, which answers
     * non-zero for equal values, so the written operator picks the jump; ordering compares the
     * values as strings with the (negated) opcode given.
     */
    static class IdComparison extends Comparison {
        private static final AsmMethod STRING_VALUE_OF = AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeName(TypeInfos.STRING)
                .setFunction("valueOf")
                .setSignature(TypeInfos.STRING, TypeInfos.OBJECT)
                .build();

        private final boolean equality;
        private final int unaryOpcode;

        IdComparison(BooleanOp op, int unaryOpcode) {
            // ==, ===, !=, !== and <> are equality; every other operator is an ordering.
            this.equality = op instanceof BooleanOp.DoubleEqual || op instanceof BooleanOp.TripleEqual
                    || op instanceof BooleanOp.NotEqual || op instanceof BooleanOp.NotTripleEqual
                    || op instanceof BooleanOp.AltNotEqual;
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        void emitOperand(Loc loc, Emitter emitter, TypeInfo operandType, TypeInfo type) {
            if (!equality) {
                // For an ordering each operand becomes a String, so an Id and a String compare as
                // text.
                emitter.emit(loc, STRING_VALUE_OF);
            }
        }

        @Override
        void emitJump(Loc loc, Emitter emitter, Label falseLabel) {
            if (equality) {
                // Equality passes both operands as pushed, with no conversion.
                emitter.emit(loc, SystemMethods.compareObjects());
                // unaryOpcode belongs to the negated operator; with a true-means-equal result the
                // jump on a false comparison is its opposite.
                emitter.emitJump(loc, unaryOpcode == Opcodes.IFEQ ? Opcodes.IFNE : Opcodes.IFEQ, falseLabel);
            } else {
                emitter.emit(loc, SystemMethods.compareStrings());
                emitter.emitJump(loc, unaryOpcode, falseLabel);
            }
        }
    }
}
