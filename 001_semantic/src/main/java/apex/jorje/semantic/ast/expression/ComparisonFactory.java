/*
 * Picks how a comparison operator is turned into bytecode for operands of a given type. It returns
 * a Comparison that pairs a JVM branch opcode with either a primitive compare instruction or a
 * static compare method. get first derives the negated operator and the zero-test opcode for it,
 * then dispatches on the operand's basic type. Integers and booleans use direct integer branch
 * opcodes, longs and doubles push a compare result, value types call a static compare method, Id
 * has its own comparison, and all other types fall to reference or object-equality checks.
 * Operators with no meaning for a type reach a default case that throws
 * UnexpectedCodePathException.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DCMPG;
import static org.objectweb.asm.Opcodes.DCMPL;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.IFGE;
import static org.objectweb.asm.Opcodes.IFGT;
import static org.objectweb.asm.Opcodes.IFLE;
import static org.objectweb.asm.Opcodes.IFLT;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.IF_ACMPEQ;
import static org.objectweb.asm.Opcodes.IF_ACMPNE;
import static org.objectweb.asm.Opcodes.IF_ICMPEQ;
import static org.objectweb.asm.Opcodes.IF_ICMPGE;
import static org.objectweb.asm.Opcodes.IF_ICMPGT;
import static org.objectweb.asm.Opcodes.IF_ICMPLE;
import static org.objectweb.asm.Opcodes.IF_ICMPLT;
import static org.objectweb.asm.Opcodes.IF_ICMPNE;
import static org.objectweb.asm.Opcodes.LCMP;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.expression.Comparison.BinaryComparison;
import apex.jorje.semantic.ast.expression.Comparison.IdComparison;
import apex.jorje.semantic.ast.expression.Comparison.ReferenceComparison;
import apex.jorje.semantic.ast.expression.Comparison.StaticComparison;
import apex.jorje.semantic.ast.expression.Comparison.UnaryComparison;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A factory that is responsible for creating {@link Comparison} instances. This class is responsible for
 * providing the proper comparison for a given reference type. Some reference types have extremely simple comparison
 * logic and these can be inlined. For those reference types with more complex logic static methods are invoked.
 */
class ComparisonFactory {

    private ComparisonFactory() {
        // Do not instantiate.
    }


    /**
     * Most branches are built from the negated operator, so the opcode tests the opposite of what
     * the source wrote. For an Integer `a < b`, negate gives `>=` and the result is IF_ICMPGE. For
     * a String `a < b`, unaryOpcode is IFGE, applied to the compareStrings result.
     */
    public static Comparison get(TypeInfo type, BooleanOp op) {
        BooleanOp negateOp = negate(op);
        int unaryOpcode = getUnaryOpcode(negateOp);

        // Special cases for ID and the primitives
        switch(type.getBasicType()) {
            case BOOLEAN:
            case INTEGER:
                // Boolean shares the integer path because the JVM holds booleans as ints.
                // getIntegerComparison has no === or !== cases, so a triple-equals comparison on
                // these types reaches its default and throws.
                return getIntegerComparison(negateOp);
            case LONG:
                // LCMP pushes -1, 0 or 1, and unaryOpcode, taken from the negated operator, tests
                // that value against zero.
                return new BinaryComparison(unaryOpcode, LCMP);
            case DOUBLE:
                return getDoubleComparison(negateOp, unaryOpcode);
            case DECIMAL:
                return new StaticComparison(unaryOpcode, DecimalMethods.compareTo());
            case STRING:
                return new StaticComparison(unaryOpcode, SystemMethods.compareStrings());
            case DATE:
                return new StaticComparison(unaryOpcode, DateMethods.compareTo());
            case DATE_TIME:
                return new StaticComparison(unaryOpcode, DateTimeMethods.compareTo());
            case TIME:
                return new StaticComparison(unaryOpcode, TimeMethods.compareTo());
            case ID:
                // Id receives the original operator together with the negated opcode, unlike the
                // other typed cases.
                return new IdComparison(op, unaryOpcode);
            default:
                // Objects use the original operator and its own opcode rather than the negated
                // ones. For a source `==`, unaryOpcode is IFEQ, which branches when compareObjects
                // leaves zero.
                return getObjectComparison(op, getUnaryOpcode(op));
        }
    }

    private static Comparison getObjectComparison(BooleanOp op, final int unaryOpcode) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Comparison>() {
            @Override
            public Comparison _case(BooleanOp.TripleEqual x) {
                // IF_ACMPNE branches when the two references differ, the opposite of ===.
                // Relational operators on objects fall to the default and throw.
                return new ReferenceComparison(IF_ACMPNE);
            }

            @Override
            public Comparison _case(BooleanOp.DoubleEqual x) {
                return new StaticComparison(unaryOpcode, SystemMethods.compareObjects());
            }

            @Override
            public Comparison _case(BooleanOp.NotTripleEqual x) {
                return new ReferenceComparison(IF_ACMPEQ);
            }

            @Override
            public Comparison _case(BooleanOp.NotEqual x) {
                return new StaticComparison(unaryOpcode, SystemMethods.compareObjects());
            }

            @Override
            public Comparison _case(BooleanOp.AltNotEqual x) {
                return new StaticComparison(unaryOpcode, SystemMethods.compareObjects());
            }

            @Override
            protected Comparison _default(BooleanOp x) {
                throw new UnexpectedCodePathException();
            }
        });
    }

    /**
     * Maps each operator to its logical opposite; ordering operators flip both direction and
     * strictness, so < becomes >= and <= becomes >. Both != and <> map to ==, so the mapping is
     * not one-to-one for them.
     */
    private static BooleanOp negate(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<BooleanOp>() {
            @Override
            public BooleanOp _case(BooleanOp.DoubleEqual x) {
                return BooleanOp._NotEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.TripleEqual x) {
                return BooleanOp._NotTripleEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.NotTripleEqual x) {
                return BooleanOp._TripleEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.NotEqual x) {
                return BooleanOp._DoubleEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.AltNotEqual x) {
                return BooleanOp._DoubleEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.LessThan x) {
                return BooleanOp._GreaterThanEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.GreaterThan x) {
                return BooleanOp._LessThanEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.LessThanEqual x) {
                return BooleanOp._GreaterThan(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.GreaterThanEqual x) {
                return BooleanOp._LessThan(x.loc);
            }

            @Override
            protected BooleanOp _default(BooleanOp x) {
                throw new UnexpectedCodePathException();
            }
        });
    }

    /**
     * Maps an operator to the JVM opcode that branches when the value on the stack, compared with
     * zero, satisfies that operator. Both === and == give IFEQ, and all three inequality forms
     * give IFNE.
     */
    private static int getUnaryOpcode(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Integer>() {

            @Override
            public Integer _case(BooleanOp.DoubleEqual i) {
                return IFEQ;
            }

            @Override
            public Integer _case(BooleanOp.TripleEqual i) {
                return IFEQ;
            }

            @Override
            public Integer _case(BooleanOp.NotTripleEqual i) {
                return IFNE;
            }

            @Override
            public Integer _case(BooleanOp.NotEqual i) {
                return IFNE;
            }

            @Override
            public Integer _case(BooleanOp.AltNotEqual i) {
                return IFNE;
            }

            @Override
            public Integer _case(BooleanOp.LessThan i) {
                return IFLT;
            }

            @Override
            public Integer _case(BooleanOp.GreaterThan i) {
                return IFGT;
            }

            @Override
            public Integer _case(BooleanOp.LessThanEqual i) {
                return IFLE;
            }

            @Override
            public Integer _case(BooleanOp.GreaterThanEqual i) {
                return IFGE;
            }

            @Override
            protected Integer _default(BooleanOp x) {
                throw new UnexpectedCodePathException();
            }
        });
    }

    /**
     * Receives the already-negated operator, so each case serves its opposite source operator: the
     * DoubleEqual case, IF_ICMPEQ, is what a source != produces. IF_ICMP opcodes compare the two
     * int operands directly, with no separate compare instruction.
     */
    private static Comparison getIntegerComparison(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Comparison>() {

            @Override
            public Comparison _case(BooleanOp.DoubleEqual i) {
                return new UnaryComparison(IF_ICMPEQ);
            }

            @Override
            public Comparison _case(BooleanOp.NotEqual i) {
                return new UnaryComparison(IF_ICMPNE);
            }

            @Override
            public Comparison _case(BooleanOp.AltNotEqual i) {
                return new UnaryComparison(IF_ICMPNE);
            }

            @Override
            public Comparison _case(BooleanOp.LessThan i) {
                return new UnaryComparison(IF_ICMPLT);
            }

            @Override
            public Comparison _case(BooleanOp.GreaterThan i) {
                return new UnaryComparison(IF_ICMPGT);
            }

            @Override
            public Comparison _case(BooleanOp.LessThanEqual i) {
                return new UnaryComparison(IF_ICMPLE);
            }

            @Override
            public Comparison _case(BooleanOp.GreaterThanEqual i) {
                return new UnaryComparison(IF_ICMPGE);
            }

            @Override
            protected Comparison _default(BooleanOp x) {
                throw new UnexpectedCodePathException();
            }
        });
    }

    /**
     * Also matched on the negated operator. Equality uses compareObjects instead of a double
     * compare instruction. The ordering cases pick DCMPL or DCMPG by how NaN must fall. For a
     * source `a >= b` the negated case is LessThan: DCMPL pushes -1 when either value is NaN, so
     * IFLT takes the branch for the negated condition. For a source `a <= b` the GreaterThan case
     * uses DCMPG, which pushes 1 on NaN, so IFGT branches.
     */
    private static Comparison getDoubleComparison(BooleanOp op, final int unaryOpcode) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Comparison>() {

            @Override
            public Comparison _case(BooleanOp.DoubleEqual i) {
                // Serves a source == through the negated operator, so IFNE branches when
                // compareObjects leaves a nonzero value.
                return new StaticComparison(IFNE, SystemMethods.compareObjects());
            }

            @Override
            public Comparison _case(BooleanOp.NotEqual i) {
                return new StaticComparison(IFEQ, SystemMethods.compareObjects());
            }

            @Override
            public Comparison _case(BooleanOp.AltNotEqual i) {
                return new StaticComparison(IFEQ, SystemMethods.compareObjects());
            }

            @Override
            public Comparison _case(BooleanOp.LessThan i) {
                return new BinaryComparison(unaryOpcode, DCMPL);
            }

            @Override
            public Comparison _case(BooleanOp.GreaterThan i) {
                return new BinaryComparison(unaryOpcode, DCMPG);
            }

            @Override
            public Comparison _case(BooleanOp.LessThanEqual i) {
                return new BinaryComparison(unaryOpcode, DCMPL);
            }

            @Override
            public Comparison _case(BooleanOp.GreaterThanEqual i) {
                return new BinaryComparison(unaryOpcode, DCMPG);
            }

            @Override
            protected Comparison _default(BooleanOp x) {
                throw new UnexpectedCodePathException();
            }
        });
    }
}
