/*
 * Prints a FROM clause as a comma-separated list of FROM expressions. On the outermost query it
 * also records the first table as the context entity, so later printing can use it.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class FromClausePrinter implements Printer<FromClause> {

    private final PrinterFactory factory;

    public FromClausePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(FromClause fromClause, PrintContext ctx) {
        Printer<Iterable<FromExpr>> listFromExprPrinter = ListPrinter.create(factory.fromExprPrinter(), ", ", "", "");
        // Only set the entity for the outermost query, and only if it wasn't already set
        if (ctx.getQueryDepth() == 1 && ctx.getEntity() == null) {
            // Only the first FROM expression's table is recorded, and a query nested deeper than
            // depth 1 never overwrites the entity chosen by its outer query.
            ctx.setEntity(fromClause.exprs.get(0).table);
        }
        // The entity is set before the list prints, so the FROM expressions already see it in ctx.
        return "FROM " + listFromExprPrinter.print(fromClause.exprs, ctx);
    }

}
