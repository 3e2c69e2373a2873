/*
 * Holds an OFFSET either as a number in OffsetValue or as a colon-bound Apex expression in
 * OffsetExpr; code reading it must match to learn which, since the base class holds no value.
 */
package apex.jorje.data.soql;

/**
 * The OFFSET clause: a number, or a bound expression.
 */
public abstract class OffsetClause {

    /**
     * Private, so OffsetValue and OffsetExpr are the only cases.
     */
    private OffsetClause() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(OffsetValue x);

        R _case(OffsetExpr x);
    }

    public static final class OffsetValue extends OffsetClause {
        /**
         * A boxed Integer holding the number written after OFFSET.
         */
        public final Integer i;

        public OffsetValue(Integer i) {
            this.i = i;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class OffsetExpr extends OffsetClause {
        public final ColonExpr expr;

        public OffsetExpr(ColonExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
