/*
 * Represents a query's WITH clause as either a single name = value pair or a list of data category
 * filters; match dispatches to the MatchBlock method for the runtime case.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * The WITH clause of a query.
 */
public abstract class WithClause {

    /**
     * Private, so these two forms are the only subclasses.
     */
    private WithClause() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WithValue x);

        R _case(WithDataCategories x);
    }

    /**
     * {@code WITH name = value}.
     */
    public static final class WithValue extends WithClause {
        public final FieldIdentifier name;
        /**
         * Any QueryExpr form is accepted here, not only a literal.
         */
        public final QueryExpr expr;

        public WithValue(FieldIdentifier name, QueryExpr expr) {
            this.name = name;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * {@code WITH DATA CATEGORY ...}.
     */
    public static final class WithDataCategories extends WithClause {
        /**
         * One entry per data category filter in the clause.
         */
        public final List<DataCategory> categories;

        public WithDataCategories(List<DataCategory> categories) {
            this.categories = categories;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
