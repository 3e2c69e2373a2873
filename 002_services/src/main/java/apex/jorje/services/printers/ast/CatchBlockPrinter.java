/*
 * Prints the part of a catch clause that follows the keyword: the formal parameter in parentheses,
 * a space, then the body wrapped in Some and sent through the optional nested-statement printer;
 * no catch keyword is emitted here.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class CatchBlockPrinter implements Printer<CatchBlock> {

    private final PrinterFactory factory;

    public CatchBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(CatchBlock x, PrintContext ctx) {
        return "(" + factory.formalParameterPrinter().print(x.formalParameter, ctx) + ") " +
                factory.optionalNestedStmntPrinter().print(Optional._Some(x.stmnt), ctx);
    }
}
