/*
 * Prints WITH DIVISION = followed by the division, either as a quoted literal or as a bound
 * expression from the factory's colon-expression printer.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.DivisionValue;
import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WithDivisionPrinter implements Printer<WithDivisionClause> {

    private final PrinterFactory factory;

    public WithDivisionPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WithDivisionClause x, final PrintContext ctx) {
        return "WITH DIVISION = " + x.value.match(new DivisionValue.MatchBlock<String>() {

            @Override
            public String _case(DivisionValue.DivisionLiteral x) {
                // The literal is placed between single quotes as stored, so a division value of
                // west prints WITH DIVISION = 'west'.
                return "'" + x.literal + "'";
            }

            @Override
            public String _case(DivisionValue.DivisionExpr x) {
                // Bound expressions get no quotes here; the colon-expression printer supplies all
                // of their text.
                return factory.colonExprPrinter().print(x.expr, ctx);
            }
        });
    }
}
