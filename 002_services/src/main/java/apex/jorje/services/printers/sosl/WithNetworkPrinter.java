/*
 * Prints WITH NETWORK IN followed by the network literals, each one printed by the factory's
 * query-literal printer.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.data.sosl.WithNetworkClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WithNetworkPrinter implements Printer<WithNetworkClause> {

    private final PrinterFactory factory;

    public WithNetworkPrinter(PrinterFactory factory) {
        this.factory = factory;
    }    
    
    @Override
    public String print(WithNetworkClause x, PrintContext ctx) {
        // Literals get ', ' as the separator and '(' and ')' as the wrapping arguments; this
        // printer adds no parentheses of its own.
        Printer<Iterable<QueryLiteral>> listLiteral = ListPrinter.create(factory.queryLiteralPrinter(), ", ", "(", ")");
        return "WITH NETWORK IN " + listLiteral.print(x.networks, ctx);
    }
}
