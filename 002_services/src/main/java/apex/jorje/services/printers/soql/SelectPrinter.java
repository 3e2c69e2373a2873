/*
 * Renders a SELECT clause as either a comma-separated list of select items or the special COUNT()
 * form. Choosing COUNT() also marks the shared context as a count query.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class SelectPrinter implements Printer<SelectClause> {
    private final PrinterFactory factory;

    public SelectPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(SelectClause x, final PrintContext ctx) {
        final Printer<Iterable<SelectExpr>> exprListPrinter = ListPrinter.create(factory.selectExprPrinter(), ", ", "", "");

        return "SELECT " + x.match(new SelectClause.MatchBlock<String>() {
            @Override
            public String _case(SelectClause.SelectColumnClause x) {
                // Each item goes through the select-item printer, which may report aggregate use
                // to the context as it prints.
                return exprListPrinter.print(x.exprs, ctx);
            }

            @Override
            public String _case(SelectClause.SelectCountClause x) {
                // The flag is raised only on this path, so plain column selects never set it here.
                ctx.setIsCountQuery(true);
                return "COUNT()";
            }
        });
    }
}
