/*
 * Prints the operand of a TYPEOF expression by delegating to the field identifier printer, so it
 * comes out lowercased like other field references.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.CaseOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class CaseOpPrinter implements Printer<CaseOp> {
    private final PrinterFactory factory;

    public CaseOpPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(CaseOp x, PrintContext ctx) {
        // The context is passed through, so the operand is printed under the same state as the
        // rest of the query.
        return factory.fieldIdentifierPrinter().print(x.identifier, ctx);
    }
}
