/*
 * Renders a SOQL OFFSET clause as the keyword "OFFSET" followed by either a fixed integer or a
 * bound Apex expression. The bound expression is printed by the factory's colon-expression printer
 * with the same context.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.OffsetClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class OffsetPrinter implements Printer<OffsetClause> {
    private final PrinterFactory factory;

    public OffsetPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(OffsetClause x, final PrintContext ctx) {
        return "OFFSET " + x.match(new OffsetClause.MatchBlock<String>() {
            @Override
            public String _case(OffsetClause.OffsetValue x) {
                // A literal offset is written with its own toString, so a value of 20 prints
                // "OFFSET 20".
                return x.i.toString();
            }

            @Override
            public String _case(OffsetClause.OffsetExpr x) {
                return factory.colonExprPrinter().print(x.expr, ctx);
            }
        });
    }
}
