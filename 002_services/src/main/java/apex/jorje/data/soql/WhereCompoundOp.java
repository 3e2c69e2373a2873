/*
 * Represents AND or OR joining the operands of a compound WHERE condition, as two stateless cases
 * that match dispatches to the corresponding MatchBlock method.
 */
package apex.jorje.data.soql;

/**
 * The operator joining the operands of a WhereCompoundExpr.
 */
public abstract class WhereCompoundOp {

    /**
     * Private, so AND and OR are the only cases a MatchBlock must handle.
     */
    private WhereCompoundOp() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(QueryAnd x);

        R _case(QueryOr x);
    }

    public static final class QueryAnd extends WhereCompoundOp {
        public QueryAnd() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryOr extends WhereCompoundOp {
        public QueryOr() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
