/*
 * Renders one ORDER BY item: a field or a distance function, then its sort direction, then its
 * null ordering. Both suffixes come from shared stateless match blocks that the two cases reuse.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.Order;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.OrderNull;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class OrderByExprPrinter implements Printer<OrderByExpr> {
    private final PrinterFactory factory;

    public OrderByExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    /**
     * Each suffix begins with a space, so the caller joins the parts with no separators of its
     * own.
     */
    private static final Order.MatchBlock<String> ORDER_MATCH = new Order.MatchBlock<String>() {
        @Override
        public String _case(Order.OrderAsc x) {
            return " ASC";
        }

        @Override
        public String _case(Order.OrderDesc x) {
            return " DESC";
        }
    };

    /**
     * Null ordering is matched directly rather than through an Optional, so every printed item
     * ends in NULLS FIRST or NULLS LAST.
     */
    private static final OrderNull.MatchBlock<String> NULL_ORDER_MATCH = new OrderNull.MatchBlock<String>() {
        @Override
        public String _case(OrderNull.OrderNullLast x) {
            return " NULLS LAST";
        }

        @Override
        public String _case(OrderNull.OrderNullFirst x) {
            return " NULLS FIRST";
        }
    };

    @Override
    public String print(OrderByExpr x, final PrintContext ctx) {
        // Both cases build the text the same way and differ only in which printer renders the
        // head. For example, field Name with descending order and nulls last prints "Name DESC
        // NULLS LAST".
        return x.match(new OrderByExpr.MatchBlock<String>() {
            @Override
            public String _case(OrderByExpr.OrderByDistance x) {
                return factory.distanceFunctionExprPrinter().print(x.distance, ctx) +
                        x.order.match(ORDER_MATCH) +
                        x.nullOrder.match(NULL_ORDER_MATCH);
            }

            @Override
            public String _case(OrderByExpr.OrderByValue x) {
                return factory.fieldPrinter().print(x.field, ctx) +
                        x.order.match(ORDER_MATCH) +
                        x.nullOrder.match(NULL_ORDER_MATCH);
            }
        });
    }
}
