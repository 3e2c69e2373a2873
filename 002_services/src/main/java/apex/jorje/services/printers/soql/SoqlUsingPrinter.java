/*
 * Renders a USING clause by joining its entries with the injected entry printer under the "USING"
 * keyword. Because the printer is injected rather than taken from a factory, the caller controls
 * how each entry is formatted.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.SoqlUsingClause;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class SoqlUsingPrinter implements Printer<SoqlUsingClause> {
    private final Printer<UsingExpr> usingExprPrinter;

    public SoqlUsingPrinter(Printer<UsingExpr> usingExprPrinter) {
        this.usingExprPrinter = usingExprPrinter;
    }

    @Override
    public String print(SoqlUsingClause x, PrintContext ctx) {
        // A fresh list printer wraps the injected printer on each call, with ", " as the
        // separator.
        Printer<Iterable<UsingExpr>> listUsingExprPrinter = ListPrinter.create(usingExprPrinter, ", ", "", "");
        return "USING " + listUsingExprPrinter.print(x.exprs, ctx);
    }
}
