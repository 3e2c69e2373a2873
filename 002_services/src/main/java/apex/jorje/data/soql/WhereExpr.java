/*
 * Models a WHERE or HAVING condition as one of seven cases: calculated, DISTANCE, single-value,
 * multi-value, subquery, compound and NOT. The compound and NOT cases hold further WhereExpr
 * values, so a condition is a tree. Code walking it implements MatchBlock; each case's match calls
 * the method for its own type, and recursion happens by calling match again on child expressions.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * A condition of a WHERE or HAVING clause.
 */
public abstract class WhereExpr {

    /**
     * Private: the seven nested classes are the only subclasses, so a MatchBlock implementing all
     * seven methods covers every condition.
     */
    private WhereExpr() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WhereCalcExpr x);

        R _case(WhereDistanceExpr x);

        R _case(WhereOpExpr x);

        R _case(WhereOpExprs x);

        R _case(WhereInnerExpr x);

        R _case(WhereCompoundExpr x);

        R _case(WhereUnaryExpr x);
    }

    /**
     * {@code field1 + field2 > expr}.
     */
    public static final class WhereCalcExpr extends WhereExpr {
        public final FieldIdentifier field1;
        /**
         * Arithmetic between field1 and field2 only; the comparison against expr is held
         * separately in op.
         */
        public final WhereCalcOp calc;
        public final FieldIdentifier field2;
        public final QueryOp op;
        public final QueryExpr expr;

        /**
         * Takes the parts in source order: field1, calc, field2, then the comparison op and the
         * compared value.
         */
        public WhereCalcExpr(FieldIdentifier field1,
                WhereCalcOp calc,
                FieldIdentifier field2,
                QueryOp op,
                QueryExpr expr) {
            this.field1 = field1;
            this.calc = calc;
            this.field2 = field2;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * {@code DISTANCE(...) < literal}.
     */
    public static final class WhereDistanceExpr extends WhereExpr {
        public final DistanceFunctionExpr distance;
        public final QueryOp op;
        public final QueryLiteral literal;

        public WhereDistanceExpr(DistanceFunctionExpr distance, QueryOp op, QueryLiteral literal) {
            this.distance = distance;
            this.op = op;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * {@code field op value}.
     */
    public static final class WhereOpExpr extends WhereExpr {
        public final Field field;
        public final QueryOp op;
        public final QueryExpr expr;

        public WhereOpExpr(Field field, QueryOp op, QueryExpr expr) {
            this.field = field;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * {@code field IN (v1, v2)}.
     */
    public static final class WhereOpExprs extends WhereExpr {
        public final Field field;
        public final QueryOp op;
        /**
         * Holds every value of the list; for example, field IN (v1, v2) gives a two-element list.
         * The operator is kept in op, not implied by this type.
         */
        public final List<QueryExpr> expr;

        public WhereOpExprs(Field field, QueryOp op, List<QueryExpr> expr) {
            this.field = field;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * {@code field IN (SELECT ...)}.
     */
    public static final class WhereInnerExpr extends WhereExpr {
        public final Field field;
        public final QueryOp op;
        /**
         * A whole Query, so the subquery can carry its own WHERE with further nested conditions.
         */
        public final Query inner;

        public WhereInnerExpr(Field field, QueryOp op, Query inner) {
            this.field = field;
            this.op = op;
            this.inner = inner;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * One AND or OR over a flat list of operands.
     */
    public static final class WhereCompoundExpr extends WhereExpr {
        public final WhereCompoundOp op;
        /**
         * Operands in source order, all joined by the single op; for example, a AND b AND c fits
         * in one node with three operands.
         */
        public final List<WhereExpr> expr;

        public WhereCompoundExpr(WhereCompoundOp op, List<WhereExpr> expr) {
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * {@code NOT expr}.
     */
    public static final class WhereUnaryExpr extends WhereExpr {
        /**
         * The negated condition, itself any WhereExpr, including another compound or NOT.
         */
        public final WhereExpr expr;

        public WhereUnaryExpr(WhereExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
