/*
 * Models the four data category operators as a closed set of stateless cases; callers branch on
 * them by passing a MatchBlock to match, which returns the result of the overload for the
 * receiving case.
 */
package apex.jorje.data.soql;

/**
 * The operator of a data category filter.
 */
public abstract class DataCategoryOperator {

    /**
     * Private, so the four nested classes are the only operators.
     */
    private DataCategoryOperator() {
    }

    /**
     * Each case returns matchBlock._case(this), which picks the overload for its own type.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(DataCategoryAt x);

        R _case(DataCategoryAbove x);

        R _case(DataCategoryBelow x);

        R _case(DataCategoryAboveOrBelow x);
    }

    /**
     * Cases hold no fields and do not override equals, so two instances of one case are equal only
     * by identity; tell them apart by type.
     */
    public static final class DataCategoryAt extends DataCategoryOperator {
        public DataCategoryAt() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DataCategoryAbove extends DataCategoryOperator {
        public DataCategoryAbove() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DataCategoryBelow extends DataCategoryOperator {
        public DataCategoryBelow() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DataCategoryAboveOrBelow extends DataCategoryOperator {
        public DataCategoryAboveOrBelow() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
