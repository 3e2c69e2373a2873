/*
 * Renders a WHEN branch as "WHEN", the branch operator, "THEN", and a comma-separated list of
 * field identifiers. Both the operator and the identifiers are printed through printers taken from
 * the factory.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.WhenExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WhenExprPrinter implements Printer<WhenExpr> {

    private final PrinterFactory factory;

    public WhenExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WhenExpr x, PrintContext ctx) {
        // The list printer is rebuilt per call around the factory's field-identifier printer and
        // uses ", " between names.
        Printer<Iterable<FieldIdentifier>> listFieldIdentifiers = ListPrinter.create(factory.fieldIdentifierPrinter(),
                                                                                   ", ",
                                                                                   "",
                                                                                   "");

        // For an operator printing as "abc" with fields A and B, the result follows this shape:
        // "WHEN abc THEN A, B".
        return "WHEN " +
               factory.whenOpPrinter().print(x.op, ctx) +
               " THEN " +
               listFieldIdentifiers.print(x.identifiers, ctx);
    }
}
