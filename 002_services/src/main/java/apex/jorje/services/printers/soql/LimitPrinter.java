/*
 * Prints a LIMIT clause with either a literal count or a bound expression.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.LimitClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class LimitPrinter implements Printer<LimitClause> {
    private final PrinterFactory factory;

    public LimitPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override public String print(final LimitClause x, final PrintContext ctx) {
        // A literal prints through toString, giving for example "LIMIT 10". A bound expression
        // goes through the colon expression printer, which adds a bind to ctx and gives "LIMIT
        // :name".
        String value = x.match(new LimitClause.MatchBlock<String>() {
            @Override
            public String _case(LimitClause.LimitValue o) { return o.i.toString(); }

            @Override
            public String _case(LimitClause.LimitExpr o) { return factory.colonExprPrinter().print(o.expr, ctx); }
        });
        return "LIMIT " + value;
    }
}
