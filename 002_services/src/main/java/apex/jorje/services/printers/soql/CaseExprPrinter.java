/*
 * Prints a TYPEOF expression by combining the case operand, the WHEN branches and the optional
 * ELSE branch, each printed by a printer taken from the factory.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.CaseExpr;
import apex.jorje.data.soql.ElseExpr;
import apex.jorje.data.soql.WhenExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

public class CaseExprPrinter implements Printer<CaseExpr> {
    private final PrinterFactory factory;

    public CaseExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(CaseExpr x, PrintContext ctx) {
        // The WHEN branches are separated by single spaces with no surrounding text.
        Printer<Iterable<WhenExpr>> listWhenExprPrinter = ListPrinter.create(factory.whenExprPrinter(), " ", "", "");
        // The " " argument puts a space before a present ELSE branch, so it stays apart from the
        // last WHEN branch.
        Printer<Optional<ElseExpr>> optionalElseExprPrinter = OptionalPrinter.create(factory.elseExprPrinter(), "", " ", "");
        // The result has the form "TYPEOF op WHEN ... ELSE ... END", and END is always appended
        // even when there is no ELSE branch.
        return "TYPEOF " + factory.caseOpPrinter().print(x.op, ctx) +  " " +
               listWhenExprPrinter.print(x.whenBranches, ctx) +
               optionalElseExprPrinter.print(x.elseBranch, ctx) + " END";
    }
}
