/*
 * Names the ascending or descending direction as two stateless cases that OrderByValue and
 * OrderByDistance hold; callers branch on it with match.
 */
package apex.jorje.data.soql;

/**
 * An ordering direction.
 */
public abstract class Order {

    /**
     * Private, so OrderAsc and OrderDesc are the only directions.
     */
    private Order() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(OrderAsc x);

        R _case(OrderDesc x);
    }

    public static final class OrderAsc extends Order {
        public OrderAsc() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class OrderDesc extends Order {
        public OrderDesc() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
