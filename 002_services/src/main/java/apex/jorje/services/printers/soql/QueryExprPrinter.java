/*
 * Renders a value used inside a query. It dispatches a constant to the query-literal printer and a
 * bound Apex expression to the colon-expression printer, passing the context through unchanged.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class QueryExprPrinter implements Printer<QueryExpr> {
    private final PrinterFactory factory;

    public QueryExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(QueryExpr x, final PrintContext ctx) {
        return x.match(new QueryExpr.MatchBlock<String>() {
            @Override
            public String _case(QueryExpr.LiteralExpr x) {
                // Constants are formatted by the literal printer, for example strings quoted and
                // booleans upper-cased.
                return factory.queryLiteralPrinter().print(x.literal, ctx);
            }

            @Override
            public String _case(QueryExpr.ApexExpr x) {
                // Apex values take the same path that OFFSET uses for a bound expression.
                return factory.colonExprPrinter().print(x.expr, ctx);
            }
        });
    }
}
