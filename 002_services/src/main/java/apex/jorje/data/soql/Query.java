/*
 * Holds a whole parsed SOQL query as twelve fields, one per clause; only select and from are plain
 * fields, and each other clause is wrapped in Optional, so an absent clause is an empty Optional.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Optional;

/**
 * A SOQL query: its SELECT and FROM clauses and the optional clauses that may follow them.
 */
public final class Query {
    public final SelectClause select;
    public final FromClause from;
    public final Optional<WhereClause> where;
    public final Optional<WithClause> with;
    /**
     * HAVING is not a field of Query; it sits inside GroupByClause, so in this model a HAVING can
     * appear only with a GROUP BY.
     */
    public final Optional<GroupByClause> groupBy;
    public final Optional<OrderByClause> orderBy;
    public final Optional<LimitClause> limit;
    public final Optional<OffsetClause> offset;
    public final Optional<BindClause> bind;
    public final Optional<TrackingType> tracking;
    public final Optional<UpdateStatsClause> updateStats;
    public final Optional<QueryOption> options;

    /**
     * Takes the clauses in field order and stores each as given.
     */
    public Query(SelectClause select,
            FromClause from,
            Optional<WhereClause> where,
            Optional<WithClause> with,
            Optional<GroupByClause> groupBy,
            Optional<OrderByClause> orderBy,
            Optional<LimitClause> limit,
            Optional<OffsetClause> offset,
            Optional<BindClause> bind,
            Optional<TrackingType> tracking,
            Optional<UpdateStatsClause> updateStats,
            Optional<QueryOption> options) {
        this.select = select;
        this.from = from;
        this.where = where;
        this.with = with;
        this.groupBy = groupBy;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
        this.bind = bind;
        this.tracking = tracking;
        this.updateStats = updateStats;
        this.options = options;
    }
}
