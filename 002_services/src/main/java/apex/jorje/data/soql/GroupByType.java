/*
 * Names whether a GROUP BY uses ROLLUP or CUBE as two stateless cases; GroupByClause holds it as
 * Optional, so plain grouping has no GroupByType at all.
 */
package apex.jorje.data.soql;

/**
 * The grouping function of a GROUP BY clause.
 */
public abstract class GroupByType {

    /**
     * Private, so these two cases are the only kinds.
     */
    private GroupByType() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(GroupByRollUp x);

        R _case(GroupByCube x);
    }

    public static final class GroupByRollUp extends GroupByType {
        public GroupByRollUp() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class GroupByCube extends GroupByType {
        public GroupByCube() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
