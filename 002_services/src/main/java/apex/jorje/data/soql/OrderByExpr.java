/*
 * Models one ORDER BY item as either a Field value or a DISTANCE call; both cases carry the same
 * direction and null placement, but the base class holds no fields, so code needing only those
 * must still match to reach them.
 */
package apex.jorje.data.soql;

/**
 * One ordering item, with its direction and null placement.
 */
public abstract class OrderByExpr {

    /**
     * Private, so OrderByValue and OrderByDistance are the only cases.
     */
    private OrderByExpr() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(OrderByValue x);

        R _case(OrderByDistance x);
    }

    public static final class OrderByValue extends OrderByExpr {
        public final Field field;
        public final Order order;
        /**
         * Both order and nullOrder are plain fields, not Optional, so each item carries a
         * direction and a null placement.
         */
        public final OrderNull nullOrder;

        public OrderByValue(Field field, Order order, OrderNull nullOrder) {
            this.field = field;
            this.order = order;
            this.nullOrder = nullOrder;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class OrderByDistance extends OrderByExpr {
        public final DistanceFunctionExpr distance;
        public final Order order;
        public final OrderNull nullOrder;

        public OrderByDistance(DistanceFunctionExpr distance, Order order, OrderNull nullOrder) {
            this.distance = distance;
            this.order = order;
            this.nullOrder = nullOrder;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
