/*
 * Holds a LIMIT either as a number in LimitValue or as a colon-bound Apex expression in LimitExpr;
 * code reading it must match to learn which, since the base class holds no value.
 */
package apex.jorje.data.soql;

/**
 * The LIMIT clause: a number, or a bound expression.
 */
public abstract class LimitClause {

    /**
     * Private, so LimitValue and LimitExpr are the only cases.
     */
    private LimitClause() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(LimitValue x);

        R _case(LimitExpr x);
    }

    public static final class LimitValue extends LimitClause {
        /**
         * A boxed Integer holding the number written after LIMIT.
         */
        public final Integer i;

        public LimitValue(Integer i) {
            this.i = i;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class LimitExpr extends LimitClause {
        public final ColonExpr expr;

        public LimitExpr(ColonExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
