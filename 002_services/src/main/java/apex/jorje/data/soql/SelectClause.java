/*
 * Represents a SELECT clause as one of two cases, a column list or COUNT(); match dispatches to
 * the MatchBlock method for the runtime case, so a caller returns a value per case without casts.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * The SELECT clause: a list of columns, or {@code COUNT()}.
 */
public abstract class SelectClause {

    /**
     * Private, so the two nested classes are the only subclasses and a MatchBlock handling both is
     * exhaustive.
     */
    private SelectClause() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(SelectColumnClause x);

        R _case(SelectCountClause x);
    }

    public static final class SelectColumnClause extends SelectClause {
        public final List<SelectExpr> exprs;

        public SelectColumnClause(List<SelectExpr> exprs) {
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * {@code SELECT COUNT()}.
     */
    public static final class SelectCountClause extends SelectClause {
        public SelectCountClause() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
