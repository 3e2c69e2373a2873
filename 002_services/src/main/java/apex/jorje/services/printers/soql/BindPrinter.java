/*
 * Prints a BIND clause by listing its bind expressions through the shared bind expression printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.BindExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class BindPrinter implements Printer<BindClause> {

    private final PrinterFactory factory;

    public BindPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(BindClause x, PrintContext ctx) {
        // The expressions are separated by a comma and a space with no surrounding text, so two of
        // them print as "BIND a = 1, b = 2".
        Printer<Iterable<BindExpr>> listBindExpr = ListPrinter.create(factory.bindExprPrinter(), ", ", "", "");
        return "BIND " + listBindExpr.print(x.exprs, ctx);
    }

}
