/*
 * Prints a WHERE clause as the keyword WHERE, one space, and the text of its single expression
 * from the factory's where-expression printer; any parentheses come from that printer, not from
 * here.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WhereClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WherePrinter implements Printer<WhereClause> {

    private final PrinterFactory factory;

    public WherePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WhereClause x, PrintContext ctx) {
        return "WHERE " + factory.whereExprPrinter().print(x.expr, ctx);
    }
}
