/*
 * Represents the comparison and logical operators of a BooleanExpr as eleven final nested
 * variants, each holding a Loc. Eight of them have static factories that return new instances
 * typed as the base class, and every variant also has a public constructor. Consumers dispatch
 * through match, using either a full MatchBlock or a MatchBlockWithDefault that funnels unhandled
 * kinds into one method.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * A comparison or logical operator.
 */
public abstract class BooleanOp {

    /**
     * The private constructor closes the hierarchy to these nested variants, so a MatchBlock that
     * implements all eleven cases is exhaustive.
     */
    private BooleanOp() {
    }

    /**
     * Factories return the base type BooleanOp rather than the subclass, so callers get a value
     * ready for BooleanExpr.op without naming the variant.
     */
    public static BooleanOp _DoubleEqual(Loc loc) {
        return new DoubleEqual(loc);
    }

    public static BooleanOp _TripleEqual(Loc loc) {
        return new TripleEqual(loc);
    }

    public static BooleanOp _NotTripleEqual(Loc loc) {
        return new NotTripleEqual(loc);
    }

    public static BooleanOp _NotEqual(Loc loc) {
        return new NotEqual(loc);
    }

    public static BooleanOp _LessThan(Loc loc) {
        return new LessThan(loc);
    }

    public static BooleanOp _GreaterThan(Loc loc) {
        return new GreaterThan(loc);
    }

    public static BooleanOp _LessThanEqual(Loc loc) {
        return new LessThanEqual(loc);
    }

    public static BooleanOp _GreaterThanEqual(Loc loc) {
        return new GreaterThanEqual(loc);
    }

    /**
     * Each variant implements this as matchBlock._case(this), where Java picks the overload at
     * compile time by the variant's own static type; the case's result is passed straight back.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Five equality-style kinds exist here: DoubleEqual, TripleEqual, NotTripleEqual, NotEqual and
     * AltNotEqual. None is a subclass of another, so a visitor must treat each separately.
     */
    public interface MatchBlock<R> {
        R _case(DoubleEqual x);

        R _case(TripleEqual x);

        R _case(NotTripleEqual x);

        R _case(NotEqual x);

        R _case(AltNotEqual x);

        R _case(LessThan x);

        R _case(GreaterThan x);

        R _case(LessThanEqual x);

        R _case(GreaterThanEqual x);

        R _case(And x);

        R _case(Or x);
    }

    /**
     * Every _case returns _default(x), so a subclass overrides only what it needs. For example,
     * one overriding _case(And) and _case(Or) handles those two and sends the nine other kinds to
     * _default.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(DoubleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(TripleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(NotTripleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(NotEqual x) {
            return _default(x);
        }

        @Override
        public R _case(AltNotEqual x) {
            return _default(x);
        }

        @Override
        public R _case(LessThan x) {
            return _default(x);
        }

        @Override
        public R _case(GreaterThan x) {
            return _default(x);
        }

        @Override
        public R _case(LessThanEqual x) {
            return _default(x);
        }

        @Override
        public R _case(GreaterThanEqual x) {
            return _default(x);
        }

        @Override
        public R _case(And x) {
            return _default(x);
        }

        @Override
        public R _case(Or x) {
            return _default(x);
        }

        /**
         * Gets the operator as the base type; its return value becomes the result of match for
         * every case not overridden.
         */
        protected abstract R _default(BooleanOp x);
    }

    public static final class DoubleEqual extends BooleanOp {

        public final Loc loc;

        public DoubleEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TripleEqual extends BooleanOp {

        public final Loc loc;

        public TripleEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NotTripleEqual extends BooleanOp {

        public final Loc loc;

        public NotTripleEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NotEqual extends BooleanOp {

        public final Loc loc;

        public NotEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * AltNotEqual is its own class, distinct from NotEqual, so code treating both as inequality
     * must handle the two cases.
     */
    public static final class AltNotEqual extends BooleanOp {

        public final Loc loc;

        public AltNotEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class LessThan extends BooleanOp {

        public final Loc loc;

        public LessThan(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class GreaterThan extends BooleanOp {

        public final Loc loc;

        public GreaterThan(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class LessThanEqual extends BooleanOp {

        public final Loc loc;

        public LessThanEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class GreaterThanEqual extends BooleanOp {

        public final Loc loc;

        public GreaterThanEqual(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * And and Or share this type with the comparisons, so a BooleanExpr uses one node shape for
     * both comparison and logical combination.
     */
    public static final class And extends BooleanOp {

        public final Loc loc;

        public And(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Or extends BooleanOp {

        public final Loc loc;

        public Or(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
