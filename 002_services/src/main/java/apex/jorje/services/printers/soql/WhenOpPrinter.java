/*
 * Prints a WHEN operator by rendering its identifier with the factory's identifier printer and
 * lower-casing the result.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WhenOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WhenOpPrinter implements Printer<WhenOp> {

    private final PrinterFactory factory;

    public WhenOpPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WhenOp x, PrintContext ctx) {
        // Lower-casing is applied after printing, so an identifier printed as "ABC" is emitted as
        // "abc".
        return factory.identifierPrinter().print(x.identifier, ctx).toLowerCase();
    }
}
