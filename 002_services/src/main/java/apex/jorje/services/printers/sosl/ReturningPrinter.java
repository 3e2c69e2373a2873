/*
 * Prints the RETURNING keyword followed by every returning entry, each one printed by the
 * factory's returning-expression printer.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class ReturningPrinter implements Printer<ReturningClause> {

    private final PrinterFactory factory;

    public ReturningPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ReturningClause x, PrintContext ctx) {
        // Entries are joined with ', ' and get no surrounding brackets, since ReturningExprPrinter
        // passes its own '(' and ')' for each entry's select part.
        Printer<Iterable<ReturningExpr>> listReturningExpr = ListPrinter.create(factory.returningExprPrinter(), ", ", "", "");
        return "RETURNING " + listReturningExpr.print(x.exprs, ctx);
    }
}
