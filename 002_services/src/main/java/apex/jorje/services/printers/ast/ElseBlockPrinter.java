/*
 * Prints an else clause as the else keyword and a space, then its statement wrapped in Some and
 * formatted by the optional nested-statement printer, the same route catch and static blocks take.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class ElseBlockPrinter implements Printer<ElseBlock> {

    private final PrinterFactory factory;

    public ElseBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ElseBlock x, PrintContext ctx) {
        return "else " + factory.optionalNestedStmntPrinter().print(Optional._Some(x.stmnt), ctx);
    }
}
