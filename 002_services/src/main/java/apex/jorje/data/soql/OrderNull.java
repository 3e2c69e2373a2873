/*
 * Names whether null values sort first or last, as two stateless cases held by each OrderByExpr;
 * callers branch on it with match.
 */
package apex.jorje.data.soql;

/**
 * Where nulls sort.
 */
public abstract class OrderNull {

    /**
     * Private, so OrderNullFirst and OrderNullLast are the only cases.
     */
    private OrderNull() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(OrderNullFirst x);

        R _case(OrderNullLast x);
    }

    public static final class OrderNullFirst extends OrderNull {
        public OrderNullFirst() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class OrderNullLast extends OrderNull {
        public OrderNullLast() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
