package apex.jorje.data.soql;

import apex.jorje.data.Optional;

import java.util.List;

/**
 * The GROUP BY clause, with its optional ROLLUP/CUBE form and HAVING clause.
 */
public final class GroupByClause {
    public final Optional<GroupByType> type;
    public final List<GroupByExpr> exprs;
    public final Optional<HavingClause> having;

    /**
     * An empty type means a plain GROUP BY. HAVING lives here rather than on Query, so it cannot
     * exist without grouping.
     */
    public GroupByClause(Optional<GroupByType> type,
            List<GroupByExpr> exprs,
            Optional<HavingClause> having) {
        this.type = type;
        this.exprs = exprs;
        this.having = having;
    }
}
