/*
 * Represents ten arithmetic, shift and bitwise binary operators as final nested subclasses of one
 * abstract type, each holding only a Loc. Code that acts on an operator implements MatchBlock,
 * with one _case per variant, and calls match. The variant's match calls the _case overload chosen
 * by its own static type, so no instanceof chains or casts are needed. BinaryExpr and OpEquals
 * hold these as their operator.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * An arithmetic or bitwise binary operator.
 */
public abstract class BinaryOp {

    /**
     * Nested classes may call this private constructor but outside code may not, so these ten
     * variants are the whole set and a MatchBlock covering them is exhaustive.
     */
    private BinaryOp() {
    }

    /**
     * Each subclass implements this as matchBlock._case(this) and returns whatever the chosen case
     * returns, e.g. a String for a MatchBlock<String>.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Adding a variant means adding an overload here, which makes every implementer fail to
     * compile until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(Addition x);

        R _case(Subtraction x);

        R _case(Multiplication x);

        R _case(Division x);

        R _case(LeftShift x);

        R _case(SignedRightShift x);

        R _case(UnsignedRightShift x);

        R _case(BitwiseXor x);

        R _case(BitwiseAnd x);

        R _case(BitwiseOr x);
    }

    /**
     * Every variant stores a Loc and nothing else, so operators differ only by their class.
     */
    public static final class Addition extends BinaryOp {

        public final Loc loc;

        public Addition(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Subtraction extends BinaryOp {

        public final Loc loc;

        public Subtraction(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Multiplication extends BinaryOp {

        public final Loc loc;

        public Multiplication(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Division extends BinaryOp {

        public final Loc loc;

        public Division(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class LeftShift extends BinaryOp {

        public final Loc loc;

        public LeftShift(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * SignedRightShift and UnsignedRightShift are separate variants, so a MatchBlock must handle
     * each on its own.
     */
    public static final class SignedRightShift extends BinaryOp {

        public final Loc loc;

        public SignedRightShift(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UnsignedRightShift extends BinaryOp {

        public final Loc loc;

        public UnsignedRightShift(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BitwiseXor extends BinaryOp {

        public final Loc loc;

        public BitwiseXor(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BitwiseAnd extends BinaryOp {

        public final Loc loc;

        public BitwiseAnd(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BitwiseOr extends BinaryOp {

        public final Loc loc;

        public BitwiseOr(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
