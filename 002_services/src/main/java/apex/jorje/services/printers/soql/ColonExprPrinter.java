/*
 * Registers the bound expression with the shared context and prints the name the context returns
 * after a colon.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ColonExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class ColonExprPrinter implements Printer<ColonExpr> {
    @Override
    public String print(ColonExpr x, PrintContext ctx) {
        // This call changes ctx state, so each printed bind is recorded.
        String name = ctx.addBindExpr(x.expr);
        return ":" + name;
    }
}
