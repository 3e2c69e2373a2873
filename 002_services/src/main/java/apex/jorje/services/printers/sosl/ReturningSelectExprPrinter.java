/*
 * Prints the body of a RETURNING entry's selection: first the field list, then the optional WHERE,
 * ORDER BY, LIMIT and OFFSET clauses in that fixed order. It reuses the SOQL clause printers from
 * the factory. The text has no outer parentheses; the caller supplies those.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

public class ReturningSelectExprPrinter implements Printer<ReturningSelectExpr> {

    private final PrinterFactory factory;

    public ReturningSelectExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ReturningSelectExpr x, PrintContext ctx) {
        // Fields get ', ' between them and nothing around them.
        Printer<Iterable<Field>> listField = ListPrinter.create(factory.fieldPrinter(), ", ", "", "");
        // Each optional clause printer gets an empty string, a single space and an empty string.
        // The field list has no trailing space, so the clause texts must supply their own
        // separation from the part before them.
        Printer<Optional<WhereClause>> optionalWhere = OptionalPrinter.create(factory.wherePrinter(), "", " ", "");
        Printer<Optional<OrderByClause>> optionalOrderBy = OptionalPrinter.create(factory.orderByPrinter(), "", " ", "");
        Printer<Optional<LimitClause>> optionalLimit = OptionalPrinter.create(factory.limitPrinter(), "", " ", "");
        Printer<Optional<OffsetClause>> optionalOffset = OptionalPrinter.create(factory.offsetPrinter(), "", " ", "");

        // The line order is the output order and follows SOQL's clause order of WHERE, ORDER BY,
        // LIMIT, then OFFSET, so moving a line moves that clause in the printed text.
        return listField.print(x.fields, ctx)
                + optionalWhere.print(x.where, ctx)
                + optionalOrderBy.print(x.orderBy, ctx)
                + optionalLimit.print(x.limit, ctx)
                + optionalOffset.print(x.offset, ctx);
    }
}
