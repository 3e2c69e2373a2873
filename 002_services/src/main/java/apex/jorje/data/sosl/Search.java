/*
 * Holds one parsed SOSL search: the required FIND clause and nine optional clauses, each an
 * Optional that is empty when absent. The LIMIT and UPDATE clause types come from the SOQL
 * package, so both languages share them. The class only stores its parts and does not check how
 * they combine.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.UpdateStatsClause;

/**
 * A SOSL search: its FIND clause and the optional clauses that may follow it.
 */
public final class Search {
    public final FindClause find;
    public final Optional<InClause> in;
    public final Optional<ReturningClause> returning;
    public final Optional<WithDivisionClause> division;
    public final Optional<WithDataCategoryClause> dataCategory;
    public final Optional<WithNetworkClause> network;
    public final Optional<WithSnippetClause> snippet;
    public final Optional<SoslUsingClause> using;
    public final Optional<LimitClause> limit;
    public final Optional<UpdateStatsClause> updateStats;

    /**
     * Parameters follow the field order, FIND first and then each optional clause; find is the
     * only one not wrapped in Optional.
     */
    public Search(FindClause find,
            Optional<InClause> in,
            Optional<ReturningClause> returning,
            Optional<WithDivisionClause> division,
            Optional<WithDataCategoryClause> dataCategory,
            Optional<WithNetworkClause> network,
            Optional<WithSnippetClause> snippet,
            Optional<SoslUsingClause> using,
            Optional<LimitClause> limit,
            Optional<UpdateStatsClause> updateStats) {
        this.find = find;
        this.in = in;
        this.returning = returning;
        this.division = division;
        this.dataCategory = dataCategory;
        this.network = network;
        this.snippet = snippet;
        this.using = using;
        this.limit = limit;
        this.updateStats = updateStats;
    }
}
