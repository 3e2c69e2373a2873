/*
 * Represents the division of a SOSL WITH DIVISION clause as one of two cases, a raw string or a
 * bound ColonExpr; match sends each case to its own MatchBlock method.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.ColonExpr;

/**
 * The division of a WITH DIVISION clause: a string literal, or a bound expression.
 */
public abstract class DivisionValue {

    /**
     * Private, so only the two nested cases can extend it.
     */
    private DivisionValue() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(DivisionLiteral x);

        R _case(DivisionExpr x);
    }

    public static final class DivisionLiteral extends DivisionValue {
        /**
         * Stored as given; the constructor does no checking.
         */
        public final String literal;

        public DivisionLiteral(String literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DivisionExpr extends DivisionValue {
        public final ColonExpr expr;

        public DivisionExpr(ColonExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
