/*
 * Renders one USING entry as the keyword LOOKUP or SCOPE, followed by a field identifier. The
 * identifier is formatted by the printer injected through the constructor.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class UsingExprPrinter implements Printer<UsingExpr> {
    private final Printer<FieldIdentifier> identifierPrinter;

    public UsingExprPrinter(Printer<FieldIdentifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }

    @Override
    public String print(UsingExpr x, PrintContext ctx) {
        return x.match(new UsingExpr.MatchBlock<String>() {
            @Override
            public String _case(UsingExpr.UsingLookup x) {
                // Both cases print the same field slot and differ only in the leading keyword and
                // its trailing space.
                return "LOOKUP " + identifierPrinter.print(x.f, ctx);
            }

            @Override
            public String _case(UsingExpr.UsingScope x) {
                return "SCOPE " + identifierPrinter.print(x.f, ctx);
            }
        });
    }
}
