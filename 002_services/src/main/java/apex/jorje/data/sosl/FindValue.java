/*
 * Represents the search text of a FIND clause as a string or a bound ColonExpr; match calls the
 * MatchBlock method for whichever case the instance is.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.ColonExpr;

/**
 * The text searched for: a string literal, or a bound expression.
 */
public abstract class FindValue {

    /**
     * Private, so FindString and FindExpr are the only cases.
     */
    private FindValue() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(FindString x);

        R _case(FindExpr x);
    }

    public static final class FindString extends FindValue {
        /**
         * Kept as given; the constructor does no checking or unquoting.
         */
        public final String value;

        public FindString(String value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FindExpr extends FindValue {
        public final ColonExpr expr;

        public FindExpr(ColonExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
