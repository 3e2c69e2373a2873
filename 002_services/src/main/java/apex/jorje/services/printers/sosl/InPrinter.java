/*
 * Prints the SOSL IN clause with the scope uppercased, so scope name gives IN NAME FIELDS, while
 * advanced in any letter case gives an empty string.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.InClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class InPrinter implements Printer<InClause> {    
    @Override
    public String print(InClause x, PrintContext ctx) {
        return x.scope.equalsIgnoreCase("advanced") ? "" : "IN " + x.scope.toUpperCase() + " FIELDS";
    }    
}
