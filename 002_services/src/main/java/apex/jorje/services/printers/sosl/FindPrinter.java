/*
 * Prints a SOSL FIND clause: FIND followed either by the search text in single quotes or by a
 * bound expression from the factory's colon-expression printer.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.FindValue;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class FindPrinter implements Printer<FindClause> {

    private final PrinterFactory factory;

    public FindPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(FindClause x, final PrintContext ctx) {
        return "FIND " + x.search.match(new FindValue.MatchBlock<Object>() {
            @Override
            public Object _case(FindValue.FindString x) {
                // The value is placed between quotes exactly as stored, so a search value of acme
                // prints as FIND 'acme'.
                return "'" + x.value + "'";
            }

            @Override
            public Object _case(FindValue.FindExpr x) {
                return factory.colonExprPrinter().print(x.expr, ctx);
            }
        });
    }
}
