/*
 * Models each comparison operator a query condition can use as a stateless final case of one
 * abstract type, fourteen in all; callers branch on them by passing a MatchBlock to match, which
 * returns the result of the overload for the receiving case.
 */
package apex.jorje.data.soql;

/**
 * A comparison operator of a WHERE condition.
 */
public abstract class QueryOp {

    /**
     * Private, so the fourteen nested classes are the full set of operators a MatchBlock must
     * handle.
     */
    private QueryOp() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Fourteen overloads, one per operator; because each is abstract in the interface, adding an
     * operator forces every MatchBlock to add a branch before it compiles.
     */
    public interface MatchBlock<R> {
        R _case(QueryIncludes x);

        R _case(QueryExcludes x);

        R _case(QueryEqual x);

        /**
         * Equality has three spellings here, QueryEqual, QueryDoubleEqual and QueryTripleEqual,
         * plus QueryNotEqual and QueryNotTripleEqual for inequality; they are separate cases, so a
         * consumer that treats them alike must map them together itself.
         */
        R _case(QueryDoubleEqual x);

        R _case(QueryTripleEqual x);

        R _case(QueryNotEqual x);

        R _case(QueryNotTripleEqual x);

        R _case(QueryLike x);

        R _case(QueryLessThanEqual x);

        R _case(QueryGreaterThanEqual x);

        R _case(QueryLessThan x);

        R _case(QueryGreaterThan x);

        /**
         * QueryIn and QueryNotIn, like QueryIncludes and QueryExcludes, carry no operand; the
         * values they compare against are not part of the operator.
         */
        R _case(QueryIn x);

        R _case(QueryNotIn x);
    }

    /**
     * No case has fields or overrides equals, so two instances of one operator are equal only by
     * identity; compare by type or through match.
     */
    public static final class QueryIncludes extends QueryOp {
        public QueryIncludes() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // Here this has static type QueryIncludes, so overload resolution picks the matching
            // _case at compile time.
            return matchBlock._case(this);
        }
    }

    public static final class QueryExcludes extends QueryOp {
        public QueryExcludes() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryEqual extends QueryOp {
        public QueryEqual() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryDoubleEqual extends QueryOp {
        public QueryDoubleEqual() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryTripleEqual extends QueryOp {
        public QueryTripleEqual() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNotEqual extends QueryOp {
        public QueryNotEqual() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNotTripleEqual extends QueryOp {
        public QueryNotTripleEqual() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryLike extends QueryOp {
        public QueryLike() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryLessThanEqual extends QueryOp {
        public QueryLessThanEqual() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryGreaterThanEqual extends QueryOp {
        public QueryGreaterThanEqual() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryLessThan extends QueryOp {
        public QueryLessThan() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryGreaterThan extends QueryOp {
        public QueryGreaterThan() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryIn extends QueryOp {
        public QueryIn() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNotIn extends QueryOp {
        public QueryNotIn() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
