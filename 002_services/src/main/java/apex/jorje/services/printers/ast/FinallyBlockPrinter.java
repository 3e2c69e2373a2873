/*
 * Prints a finally block as the keyword followed by its statement. The statement is wrapped in
 * Some only so it can go through the factory's optional nested-statement printer, which takes an
 * Optional.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class FinallyBlockPrinter implements Printer<FinallyBlock> {

    private final PrinterFactory factory;

    public FinallyBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(FinallyBlock x, PrintContext ctx) {
        return "finally " + factory.optionalNestedStmntPrinter().print(Optional._Some(x.stmnt), ctx);
    }
}
