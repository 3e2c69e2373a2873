/*
 * Wraps either a QueryLiteral or a ColonExpr holding an Apex Expr, so a consumer branches with
 * match: one overload for fixed literals, one for bound expressions.
 */
package apex.jorje.data.soql;

/**
 * A value in a query: a literal, or a bound Apex expression.
 */
public abstract class QueryExpr {

    /**
     * Private, so LiteralExpr and ApexExpr are the only cases.
     */
    private QueryExpr() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(LiteralExpr x);

        R _case(ApexExpr x);
    }

    public static final class LiteralExpr extends QueryExpr {
        /**
         * Literal kinds such as strings, numbers and dates are told apart by a second match on
         * QueryLiteral.
         */
        public final QueryLiteral literal;

        public LiteralExpr(QueryLiteral literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A {@code :expr} bind.
     */
    public static final class ApexExpr extends QueryExpr {
        public final ColonExpr expr;

        public ApexExpr(ColonExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
