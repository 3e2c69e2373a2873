/*
 * Renders an ORDER BY clause by running each item in the clause through the factory's order-by
 * item printer and joining the results under the keyword "ORDER BY".
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class OrderByPrinter implements Printer<OrderByClause> {
    private final PrinterFactory factory;

    public OrderByPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(OrderByClause x, PrintContext ctx) {
        // A new list printer is built on each call around the factory's item printer, using ", "
        // as the separator string.
        Printer<Iterable<OrderByExpr>> listOrderByExpr = ListPrinter.create(factory.orderByExprPrinter(), ", ", "", "");
        return "ORDER BY " + listOrderByExpr.print(x.exprs, ctx);
    }
}
