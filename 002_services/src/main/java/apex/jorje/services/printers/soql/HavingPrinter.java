/*
 * Prints a HAVING clause by prefixing the keyword to the condition, which is printed by the same
 * printer used for WHERE conditions.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.HavingClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class HavingPrinter implements Printer<HavingClause> {
    private final PrinterFactory factory;

    public HavingPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(HavingClause x, PrintContext ctx) {
        // Reusing the WHERE printer means any bind in the condition goes through ctx in the same
        // way.
        return "HAVING " + factory.whereExprPrinter().print(x.expr, ctx);
    }
}
