/*
 * Prints the ELSE branch of a TYPEOF expression as the keyword followed by its field identifiers.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ElseExpr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class ElseExprPrinter implements Printer<ElseExpr> {
    private final PrinterFactory factory;

    public ElseExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ElseExpr x, PrintContext ctx) {
        // Identifiers are separated by a comma and a space with no brackets, so two fields print
        // as "ELSE id, name".
        Printer<Iterable<FieldIdentifier>> listFieldIdentifiers = ListPrinter.create(factory.fieldIdentifierPrinter(), ", ", "", "");
        return "ELSE " + listFieldIdentifiers.print(x.identifiers, ctx);
    }
}
