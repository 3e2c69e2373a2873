/*
 * Represents one SELECT list item as a column, a nested query or a CASE expression, each carrying
 * an optional alias; callers read an item through match, which hands the concrete case to the
 * matching MatchBlock method.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;

/**
 * One item of a SELECT list, with an optional alias.
 */
public abstract class SelectExpr {

    /**
     * Private, so these three nested cases are the only subclasses a MatchBlock must handle.
     */
    private SelectExpr() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(SelectColumnExpr x);

        R _case(SelectInnerQuery x);

        R _case(SelectCaseExpr x);
    }

    public static final class SelectColumnExpr extends SelectExpr {
        public final Field field;
        /**
         * An item without an alias holds an empty Optional here; it is not a separate case.
         */
        public final Optional<Identifier> alias;

        public SelectColumnExpr(Field field, Optional<Identifier> alias) {
            this.field = field;
            this.alias = alias;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A nested query, printed in parentheses.
     */
    public static final class SelectInnerQuery extends SelectExpr {
        /**
         * Holds a whole Query, so a SELECT list can nest queries to any depth through this field.
         */
        public final Query query;
        public final Optional<Identifier> alias;

        public SelectInnerQuery(Query query, Optional<Identifier> alias) {
            this.query = query;
            this.alias = alias;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SelectCaseExpr extends SelectExpr {
        public final CaseExpr caseExpr;
        public final Optional<Identifier> alias;

        public SelectCaseExpr(CaseExpr caseExpr, Optional<Identifier> alias) {
            this.caseExpr = caseExpr;
            this.alias = alias;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
