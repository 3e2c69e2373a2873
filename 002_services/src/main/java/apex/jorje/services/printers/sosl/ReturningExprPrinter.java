/*
 * Prints one SOSL RETURNING entry: the object name from the factory's identifier printer, followed
 * directly by its optional field selection.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Optional;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

public class ReturningExprPrinter implements Printer<ReturningExpr> {

    private final PrinterFactory factory;

    public ReturningExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ReturningExpr x, PrintContext ctx) {
        // Here '(id)' is passed along with '(' and ')' for the optional select, where the clause
        // printers elsewhere in these files pass an empty string in that position.
        Printer<Optional<ReturningSelectExpr>> optionalReturningSelectExpr = OptionalPrinter.create(factory.returningSelectExprPrinter(), "(id)", "(", ")");

        // The object name is always printed in lowercase.
        return factory.identifierPrinter().print(x.name, ctx).toLowerCase()
                + optionalReturningSelectExpr.print(x.select, ctx);
    }
}
