/*
 * Prints one bind pair as the field identifier, " = ", and the printed query literal, with the
 * field lowercased by the field identifier printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.BindExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class BindExprPrinter implements Printer<BindExpr> {
    private final PrinterFactory factory;

    public BindExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(BindExpr x, PrintContext ctx) {
        // A field Name with a literal printed as 5 gives "name = 5".
        return factory.fieldIdentifierPrinter().print(x.field, ctx) + " = " +
               factory.queryLiteralPrinter().print(x.value, ctx);
    }
}
