/*
 * Represents the FOR VIEW or FOR REFERENCE choice as two stateless cases; match sends each to its
 * own MatchBlock method, so consuming code returns a value per case.
 */
package apex.jorje.data.soql;

/**
 * {@code FOR VIEW} or {@code FOR REFERENCE}.
 */
public abstract class TrackingType {

    /**
     * Private: only the two nested cases can extend it.
     */
    private TrackingType() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(ForView x);

        R _case(ForReference x);
    }

    public static final class ForView extends TrackingType {
        public ForView() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ForReference extends TrackingType {
        public ForReference() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
