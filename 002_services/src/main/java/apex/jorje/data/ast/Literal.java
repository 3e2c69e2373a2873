/*
 * Represents each kind of literal as one of eight nested final subclasses, each holding its source
 * location. The value-carrying kinds also hold the parsed value in a boxed or BigDecimal field.
 * Callers read a literal by passing a MatchBlock to match. Each subclass calls back the overload
 * for its own type, so overload resolution picks the case and a visitor must handle all eight.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.math.BigDecimal;

/**
 * A literal value; a string literal holds its text without the quotes.
 */
public abstract class Literal {

    /**
     * Private, so no class outside this file can add a ninth kind that MatchBlock would not cover.
     */
    private Literal() {
    }

    /**
     * Only the null literal has a static factory here; the other kinds are built with their
     * constructors.
     */
    public static Literal _NullLiteral(Loc loc) {
        return new NullLiteral(loc);
    }

    /**
     * Returns whatever the chosen case returns; R is fixed per call, so one tree can be read into
     * different result types.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(StringLiteral x);

        R _case(IntegerLiteral x);

        R _case(LongLiteral x);

        R _case(DoubleLiteral x);

        R _case(DecimalLiteral x);

        R _case(NullLiteral x);

        R _case(TrueLiteral x);

        R _case(FalseLiteral x);
    }

    public static final class StringLiteral extends Literal {

        public final Loc loc;
        public final String literal;

        public StringLiteral(Loc loc, String literal) {
            this.loc = loc;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class IntegerLiteral extends Literal {

        public final Loc loc;
        /**
         * Boxed Integer, so code that unboxes this field throws NullPointerException if it holds
         * null.
         */
        public final Integer literal;

        public IntegerLiteral(Loc loc, Integer literal) {
            this.loc = loc;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class LongLiteral extends Literal {

        public final Loc loc;
        public final Long literal;

        public LongLiteral(Loc loc, Long literal) {
            this.loc = loc;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DoubleLiteral extends Literal {

        public final Loc loc;
        public final Double literal;

        public DoubleLiteral(Loc loc, Double literal) {
            this.loc = loc;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DecimalLiteral extends Literal {

        public final Loc loc;
        /**
         * BigDecimal keeps the exact digits and scale: 1.10 and 1.1 are not equal under equals.
         * The Double form would not keep these apart.
         */
        public final BigDecimal literal;

        public DecimalLiteral(Loc loc, BigDecimal literal) {
            this.loc = loc;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Has no value field, since the kind itself is the value.
     */
    public static final class NullLiteral extends Literal {

        public final Loc loc;

        public NullLiteral(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * True and false are separate classes with no boolean field, so a visitor learns the value
     * from which _case overload is called.
     */
    public static final class TrueLiteral extends Literal {

        public final Loc loc;

        public TrueLiteral(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FalseLiteral extends Literal {

        public final Loc loc;

        public FalseLiteral(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
