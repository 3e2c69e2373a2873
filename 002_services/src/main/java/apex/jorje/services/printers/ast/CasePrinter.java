/*
 * Prints a switch case label, using the factory's expression printer for a normal case or the
 * default keyword, followed by its statements.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class CasePrinter implements Printer<Case> {

    private final PrinterFactory factory;

    public CasePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(final Case x, final PrintContext ctx) {
        // Statements use the nested factory's statement printer, and each is preceded by a
        // newline, so "case 1: " is followed by a newline and then the first statement.
        final Printer<Iterable<Stmnt>> listStmntPrinter = ListPrinter.create(factory.nestedPrinterFactory().stmntPrinter(), "\n", "\n", "");
        return x.match(new Case.MatchBlock<String>() {
            @Override
            public String _case(Case.NormalCase x) {
                return "case " + factory.exprPrinter().print(x.expr, ctx) + ": " + listStmntPrinter.print(x.statements, ctx);
            }

            @Override
            public String _case(Case.DefaultCase x) {
                return "default: " + listStmntPrinter.print(x.statements, ctx);
            }
        });
    }
}
