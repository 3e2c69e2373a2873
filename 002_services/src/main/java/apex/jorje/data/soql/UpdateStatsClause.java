package apex.jorje.data.soql;

import java.util.List;

/**
 * The UPDATE clause and its options.
 */
public final class UpdateStatsClause {
    /**
     * Options in the order given. The list is not copied.
     */
    public final List<UpdateStatsOption> options;

    public UpdateStatsClause(List<UpdateStatsOption> options) {
        this.options = options;
    }
}
