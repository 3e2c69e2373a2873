/*
 * Represents one option of the UPDATE clause as one of two stateless cases, a view-stat update or
 * a tracking update; match calls the MatchBlock method for the runtime case.
 */
package apex.jorje.data.soql;

/**
 * An option of the UPDATE clause.
 */
public abstract class UpdateStatsOption {

    /**
     * Private, so no subclass can exist beyond the two nested ones.
     */
    private UpdateStatsOption() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(UpdateViewStat x);

        R _case(UpdateTracking x);
    }

    public static final class UpdateViewStat extends UpdateStatsOption {
        public UpdateViewStat() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UpdateTracking extends UpdateStatsOption {
        public UpdateTracking() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
