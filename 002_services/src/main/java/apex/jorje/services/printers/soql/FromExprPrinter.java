/*
 * Prints one FROM expression as the table's field identifier followed by an optional alias and an
 * optional USING clause.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.SoqlUsingClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

public class FromExprPrinter implements Printer<FromExpr> {
    private final PrinterFactory factory;

    public FromExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(FromExpr x, PrintContext ctx) {
        // A present alias gets a leading space, and an absent one adds nothing.
        Printer<Optional<Identifier>> optionalIdentifier = OptionalPrinter.create(factory.identifierPrinter(), "", " ", "");
        // The USING clause gets a leading space in the same way, after the alias.
        Printer<Optional<SoqlUsingClause>> optionalUsing = OptionalPrinter.create(factory.soqlUsingClausePrinter(), "", " ", "");
        // Table Account with alias a and no USING clause prints as "account a".
        return factory.fieldIdentifierPrinter().print(x.table, ctx) +
               optionalIdentifier.print(x.alias, ctx) +
               optionalUsing.print(x.using, ctx);
    }
}
