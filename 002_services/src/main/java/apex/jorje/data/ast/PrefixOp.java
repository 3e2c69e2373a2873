/*
 * Represents a prefix operator as one of seven variants: six hold just a loc, and Cast also holds
 * a TypeRef. Callers branch by passing a MatchBlock to match. Each variant's override calls
 * matchBlock._case(this), and because this has the variant's own static type there, Java's
 * overload resolution picks the matching case at compile time. That gives a typed switch with no
 * instanceof checks or casts.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * A prefix operator; a cast {@code (Type) expr} is one too.
 */
public abstract class PrefixOp {

    /**
     * Private, so only the nested variants can subclass PrefixOp, and every instance is one of
     * MatchBlock's seven cases.
     */
    private PrefixOp() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Adding a variant means adding its _case here and a match override in that variant; every
     * MatchBlock implementation then fails to compile until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(Positive x);

        R _case(Negative x);

        R _case(Not x);

        R _case(BitwiseComplement x);

        R _case(PrefixInc x);

        R _case(PrefixDec x);

        R _case(Cast x);
    }

    public static final class Positive extends PrefixOp {

        public final Loc loc;

        public Positive(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Negative extends PrefixOp {

        public final Loc loc;

        public Negative(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Not extends PrefixOp {

        public final Loc loc;

        public Not(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BitwiseComplement extends PrefixOp {

        public final Loc loc;

        public BitwiseComplement(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PrefixInc extends PrefixOp {

        public final Loc loc;

        public PrefixInc(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PrefixDec extends PrefixOp {

        public final Loc loc;

        public PrefixDec(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Cast extends PrefixOp {

        public final Loc loc;
        /**
         * Cast is the only variant carrying data beyond its loc, so a visitor that needs this type
         * must read it in the Cast case.
         */
        public final TypeRef type;

        public Cast(Loc loc, TypeRef type) {
            this.loc = loc;
            this.type = type;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
