/*
 * Prints the condition in parentheses followed by the body statement, with no keyword. The body is
 * wrapped in Some to reuse the factory's optional nested-statement printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class IfBlockPrinter implements Printer<IfBlock> {

    private final PrinterFactory factory;

    public IfBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(IfBlock x, PrintContext ctx) {
        return "(" + factory.exprPrinter().print(x.expr, ctx) + ") " + factory.optionalNestedStmntPrinter().print(Optional._Some(x.stmnt), ctx);
    }
}
