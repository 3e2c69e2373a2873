/*
 * Prints a DISTANCE call from the field identifier, the latitude and longitude, and the unit, with
 * the unit wrapped in single quotes.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class DistanceFunctionExprPrinter implements Printer<DistanceFunctionExpr> {
    private final PrinterFactory factory;

    public DistanceFunctionExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(DistanceFunctionExpr x, PrintContext ctx) {
        // Latitude and longitude are concatenated as they are, so location with 37.5, -122.0 and
        // unit mi gives "DISTANCE(location, GEOLOCATION(37.5, -122.0), 'mi')".
        return "DISTANCE(" + factory.fieldIdentifierPrinter().print(x.field, ctx) +
               ", GEOLOCATION(" + x.latitude + ", " + x.longitude + "), " +
               "'" + x.unit + "')";
    }
}
